/*
 * Runs the ranking screen: it shows a "sending" banner, and when that banner has slid in it
 * creates a RankingManager with this scene as listener, then reacts to the success or error
 * callback. On success a chain of banners (total label, score, ranking announcement, own rank)
 * plays one after another, driven by the MsgTag state that Msgdisp2 sets and FinMsgDisp reads when
 * each banner ends. The last step builds the top-five table and a return button. On error a
 * server-error banner and a back button appear instead. Layout uses an 800-wide virtual view whose
 * height and y positions scale with h_ratio, and scene changes made from animation callbacks are
 * posted to the update thread.
 */
package jp.co.vellalio.mojinarabe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * Serves both as the listener handed to RankingManager (getFinished, getError) and as the click
 * listener of the return button built in disprank.
 */
public class RankingScene extends KeyListenScene implements RankingListener,
		ButtonSprite.OnClickListener {

	// Msg sound
	private Sound MsgSound;
	/**
	 * Started when the ranking fetch succeeds (if the music setting is on) and stopped when the
	 * own-rank banner appears.
	 */
	private Sound DrumrollSound;
	/**
	 * Played with the own-rank banner, only when the music setting is on.
	 */
	private Sound OkSound;
	private Sprite bg;

	/**
	 * Background strip of the current Msgdisp banner; this field and the two text fields are
	 * replaced on every Msgdisp call, so MsgUndisp animates the most recent banner.
	 */
	private Sprite quesback;
	private ButtonSprite Return_btn;

	// Font
	private Font mika_font;

	// TextureRegion
	private TextureRegion ques_back_TextureRegion;

	// Message texts
	private Text left_moji;
	private Text right_moji;

	// Music
	private Music bgm_Music;

	// Game screen height
	private int CAMERA_HEIGHT;

	// Window base size
	final int CAMERA_WIDTH = 800;
	/**
	 * Height of the 800x480 reference layout; h_ratio compares the computed CAMERA_HEIGHT against
	 * it.
	 */
	final int CAMERA_BASE_HEIGHT = 480;

	/**
	 * Time in milliseconds of the last first back-key press; starting at zero means the first
	 * press always shows the toast.
	 */
	private long back_tap_time = 0;

	// Current Game status
	private int MsgTag = -1;

	/**
	 * Vertical scale factor applied to y positions written for the 480-high layout; set once in
	 * the constructor.
	 */
	private float h_ratio;

	/**
	 * Tag of the return button and also the first MsgTag state of the result banner chain.
	 */
	static final private int RANKING_RETURN = 1;

	/**
	 * Stays null until the sending banner's slide-in finishes; disprank and FinMsgDisp read its
	 * rank data, so they run only after a successful fetch.
	 */
	RankingManager rm = null;
	QuestionManager qm;
	SettingManager sm;

	/***************************************************************************
	 * Function : Constructor Parameter : baseActivity : Context of External
	 * Return :
	 * 
	 **************************************************************************/
	public RankingScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		qm = new QuestionManager(getBaseActivity());
		sm = new SettingManager(getBaseActivity());
		// Must run before init, because init's Msgdisp positions the banner from CAMERA_HEIGHT and
		// h_ratio, which this call sets.
		h_ratio = get_h_ratio();
		init();
	}

	// Get screen width & height
	private float get_h_ratio() {
		// Uses the display size in pixels; width and height are compared so the result is the same
		// in either orientation.
		Display display = getBaseActivity().getWindowManager()
				.getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		int disp_w = outSize.x;
		int disp_h = outSize.y;

		// Keeps the virtual width at 800 and gives the virtual height the display's
		// short-over-long aspect, in integer math that truncates. For 1920x1080: 800*1080/1920 =
		// 450.
		if (disp_w > disp_h) {
			CAMERA_HEIGHT = CAMERA_WIDTH * disp_h / disp_w;
		} else {
			CAMERA_HEIGHT = CAMERA_WIDTH * disp_w / disp_h;
		}

		// 450 / 480 = 0.9375, so a y written as 400 for the 480 layout lands at 375.
		return (float) CAMERA_HEIGHT / CAMERA_BASE_HEIGHT;
	}

	/***************************************************************************
	 * Function : Initialize. Parameter : Return :
	 * 
	 **************************************************************************/
	@Override
	public void init() {
		getBaseActivity().SetAdViewRightTop();
		getBaseActivity().VisibleAdView();

		mika_font = getBaseActivity().getFont();
		ques_back_TextureRegion = (TextureRegion) getBaseActivity()
				.getResourceUtil().getSprite("ques_title_back.png")
				.getTextureRegion();
		// Full-screen background, attached first so everything attached later draws over it.
		bg = getBaseActivity().getResourceUtil().getSprite("back.jpg");

		bg.setPosition(0, 0);
		attachChild(bg);

		// Starts the sending banner with req_flag true, which makes the banner's finish create the
		// RankingManager; nothing else in init starts the fetch.
		Msgdisp(getBaseActivity().getString(R.string.Transmit_msg), 0.8f,
				Color.WHITE, 0.5f, true);
	}

	/***************************************************************************
	 * Function : prepareSoundAndMusic Parameter : Return :
	 * 
	 **************************************************************************/
	@Override
	public void prepareSoundAndMusic() {
		// All four assets load in one try block, so a failure on one leaves it and every one after
		// it null.
		try {
			MsgSound = SoundFactory.createSoundFromAsset(getBaseActivity()
					.getSoundManager(), getBaseActivity(), "ques_start.wav");

			DrumrollSound = SoundFactory.createSoundFromAsset(getBaseActivity()
					.getSoundManager(), getBaseActivity(), "drumroll.wav");

			OkSound = SoundFactory.createSoundFromAsset(getBaseActivity()
					.getSoundManager(), getBaseActivity(), "bit_more.wav");

			bgm_Music = MusicFactory.createMusicFromAsset(getBaseActivity()
					.getMusicManager(), getBaseActivity(), "score.mp3");

			// The score BGM loops; it is started only in the last result step and stopped on
			// leaving.
			bgm_Music.setLooping(true);

		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	/***************************************************************************
	 * Function : Msgdisp Parameter : msg : String of message scale : Text of
	 * size moji_color: Text of color fade_dura : appear/disappear / Return :
	 * 
	 **************************************************************************/
	private void Msgdisp(String msg, final float scale,
			final Color moji_color, final float fade_dura,
			final boolean req_flag) {

		// Vertical centre of the banner: CAMERA_HEIGHT/2 is integer division, then 10 units scaled
		// by h_ratio. With CAMERA_HEIGHT 450 and ratio 0.9375: 225 + 9.375 = 234.375.
		final float set_y = CAMERA_HEIGHT / 2 + 10 * h_ratio;

		// Attached to the strip's sequence, so the message sound plays as soon as the sequence
		// starts, before the 0.1 s delay; MsgSound must already be loaded by then.
		IEntityModifierListener SoundListener = new IEntityModifierListener() {
			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {
				MsgSound.play();
			}
			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
			}
		};

		quesback = new Sprite(0, 0, ques_back_TextureRegion,
				getBaseActivity().getVertexBufferObjectManager());

		// Scale X stays 1 while scale Y grows from 0.01 to 1, so the strip unfolds vertically
		// while fading in.
		IEntityModifier appear_back = new ParallelEntityModifier(
				new ScaleModifier(fade_dura, 1f, 1f, (0.01f), 1f),
				new FadeInModifier(fade_dura));

		// Starts invisible so nothing shows during the initial delay.
		quesback.setAlpha(0);
		// Centres the strip vertically on set_y, spanning from x 0.
		quesback.setPosition(0, set_y - quesback.getHeight() / 2);
		quesback.registerEntityModifier(new SequenceEntityModifier(
				SoundListener, new DelayModifier(0.1f), appear_back));

		// Two identical texts with room for 20 characters; one slides in from the left edge and
		// one from the right, and both stop at the same centred spot so they overlap into one
		// label.
		left_moji = new Text(20, 20, mika_font, msg, 20,
				new TextOptions(HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());

		right_moji = new Text(20, 20, mika_font, msg, 20, new TextOptions(
				HorizontalAlign.LEFT), getBaseActivity()
				.getVertexBufferObjectManager());

		left_moji.setScale(scale);
		left_moji.setColor(moji_color);

		right_moji.setScale(scale);
		right_moji.setColor(moji_color);

		left_moji.setAlpha(0);
		right_moji.setAlpha(0);

		// Moves from just off the left edge (-width) to x 400 - width/2, which centres it on the
		// 800-wide view, with y fixed, while fading in.
		IEntityModifier left_in_mm = new ParallelEntityModifier(
				new MoveModifier(fade_dura, -left_moji.getWidth(), 400
						- (left_moji.getWidth() / 2), set_y
						- (left_moji.getHeight() / 2), set_y
						- (left_moji.getHeight() / 2)),
				new FadeInModifier(fade_dura));

		// Same target as the left text but starting at x 800, just past the right edge;
		// left_moji's width serves both because the two texts hold the same string.
		IEntityModifier right_in_mm = new ParallelEntityModifier(
				new MoveModifier(fade_dura, CAMERA_WIDTH, 400
						- (left_moji.getWidth() / 2), set_y
						- (left_moji.getHeight() / 2), set_y
						- (left_moji.getHeight() / 2)),
				new FadeInModifier(fade_dura));

		// Captured for the anonymous listener, where this would refer to the listener itself.
		final RankingScene scene = this;

		IEntityModifierListener detachListener = new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				// Only the first sending banner requests the ranking; the server-error banner
				// passes false so no second request is made.
				if (req_flag) {
					rm = new RankingManager(getBaseActivity(), scene);
				}
			}
		};

		// The left text's sequence has no listener; the right text's sequence below carries the
		// finish callback, and both last the same 0.1 s + fade_dura.
		left_moji.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.1f), left_in_mm));

		right_moji.registerEntityModifier(new SequenceEntityModifier(
				detachListener, new DelayModifier(0.1f), right_in_mm));

		// Attach order sets draw order: the strip first, then both texts over it.
		attachChild(quesback);
		attachChild(left_moji);
		attachChild(right_moji);
	}

	/***************************************************************************
	 * Function :MsgUndisp Parameter : fade_dura :appear/disappear Return :
	 * 
	 **************************************************************************/
	private void MsgUndisp(float fade_dura, final boolean flag) {
		// Same centre line as Msgdisp so the slide-out starts where the slide-in ended.
		float set_y = CAMERA_HEIGHT / 2 + 10 * h_ratio;

		// Reverse of the appear animation: scale Y shrinks to 0.01 while fading out.
		IEntityModifier disappear_back = new ParallelEntityModifier(
				new ScaleModifier(fade_dura, 1f, 1f, 1f, (0.01f)),
				new FadeOutModifier(fade_dura));

		quesback.registerEntityModifier(disappear_back);

		IEntityModifier left_out_mm = new ParallelEntityModifier(
				new MoveModifier(fade_dura, 400 - (left_moji.getWidth() / 2),
						-left_moji.getWidth(),
						set_y - (left_moji.getHeight() / 2), set_y
								- (left_moji.getHeight() / 2)),
				new FadeOutModifier(fade_dura));

		IEntityModifier right_out_mm = new ParallelEntityModifier(
				new MoveModifier(fade_dura, 400 - (left_moji.getWidth() / 2),
						CAMERA_WIDTH, set_y - (left_moji.getHeight() / 2), set_y
								- (left_moji.getHeight() / 2)),
				new FadeOutModifier(fade_dura));

		// Copies of the current fields, so the deferred detach removes these exact entities even
		// if a later Msgdisp call replaces the fields first.
		final Sprite _quesback = quesback;
		final Text _left_moji = left_moji;
		final Text _right_moji = right_moji;
		IEntityModifierListener detachListener = new IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// Detaching and starting the next banner are posted to the update thread rather
				// than run inside the modifier callback, which fires during the entity's own
				// update.
				getBaseActivity().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						RankingScene.this.detachChild(_quesback);
						RankingScene.this.detachChild(_left_moji);
						RankingScene.this.detachChild(_right_moji);

						// flag is true from getFinished and false from getError.
						if (flag) {
							if (sm.getMusicSetting()) {
								DrumrollSound.play();
							}

							// Starts the result banner chain in state RANKING_RETURN with a 1 s
							// hold; FinMsgDisp continues it when this banner ends.
							Msgdisp2(RANKING_RETURN,
									getBaseActivity().getString(
											R.string.TotalPoint_msg), 0.8f,
									Color.WHITE, 0.5f, 1);
						} else {
							// Shows the error banner with req_flag false and adds a back button,
							// since the chain that leads to the return button never runs on this
							// path.
							Msgdisp(getBaseActivity().getString(
									R.string.ServerError_msg), 0.8f,
									Color.WHITE, 0.5f, false);
							SetBackbutton();
						}
					}
				});
				
			}
		};

		// Only the right text's sequence has the finish listener; both slide-outs last fade_dura,
		// so both are done when it fires.
		left_moji.registerEntityModifier(left_out_mm);
		right_moji.registerEntityModifier(new SequenceEntityModifier(
				detachListener, right_out_mm));

	}

	@Override
	public void getFinished() {
		// Success callback from the ranking request: slide out the sending banner, then run the
		// result chain.
		MsgUndisp(0.5f, true);
	}

	@Override
	public void getError() {
		// Error callback: slide out the sending banner, then show the server-error banner.
		MsgUndisp(0.5f, false);
	}

	/***************************************************************************
	 * Function :SetBackbutton Parameter : Return :
	 * 
	 **************************************************************************/
	private void SetBackbutton() {
		// Clicking removes the button's touch area so it stops taking touches, detaches every
		// child, then returns to the start screen.
		ButtonSprite.OnClickListener backListener = new ButtonSprite.OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Touch processing
				RankingScene.this.unregisterTouchArea(pButtonSprite);
				ClearDisp();
				getBaseActivity().backToInitial();
			}
		};

		ButtonSprite back_btn = getButtonSpriteWithMoji("btn.png", "btn-p.png",
				(getBaseActivity().getString(R.string.Back_btn_msg)));
		placeToCenterX(back_btn, 400 * h_ratio);

		back_btn.setOnClickListener(backListener);

		RankingScene.this.attachChild(back_btn);
		// A very high z-index keeps it above other children when they are sorted by z-index.
		back_btn.setZIndex(999999);
		RankingScene.this.registerTouchArea(back_btn);
	}

	/***************************************************************************
	 * Function :disprank Parameter : Return :
	 * 
	 **************************************************************************/
	private void disprank() {

		// Header texts use the exact string length as capacity, so they cannot later hold a longer
		// string.
		Text title = new Text(
				0,
				0,
				mika_font,
				getBaseActivity().getString(R.string.YourResult_msg),
				getBaseActivity().getString(R.string.YourResult_msg).length(),
				new TextOptions(HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());

		title.setScale(0.5f);
		title.setColor(Color.WHITE);
		// x is the centred position 400 - width/2 shifted 200 left; the rank and point texts below
		// are shifted right by 180 and 270.
		title.setPosition(400 - (title.getWidth() / 2) - 200, 60 * h_ratio);

		RankingScene.this.attachChild(title);

		// Formats own rank and member count from the RankingManager filled in by the fetch.
		Text rank_text = new Text(
				0,
				0,
				mika_font,
				getBaseActivity().getString(R.string.JyuniDisp_msg, rm.MyRank,
						rm.TotalMem),
				getBaseActivity().getString(R.string.JyuniDisp_msg, rm.MyRank,
						rm.TotalMem).length(),
				new TextOptions(HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());

		rank_text.setScale(0.6f);
		rank_text.setColor(Color.WHITE);
		rank_text.setPosition(400 - (rank_text.getWidth() / 2) + 180,
				52 * h_ratio);

		RankingScene.this.attachChild(rank_text);

		// Total score from QuestionManager followed by the point unit string.
		String buf_st = qm.getTotalScore()
				+ getBaseActivity().getString(R.string.Point_msg);
		Text point_text = new Text(0, 0, mika_font, buf_st, buf_st.length(),
				new TextOptions(HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());

		point_text.setScale(0.4f);
		point_text.setColor(Color.YELLOW);
		point_text.setPosition(
				400 - (point_text.getWidth() / 2) + 270, 100 * h_ratio);

		RankingScene.this.attachChild(point_text);

		// Return button without a label; its tag routes clicks through onClick's RANKING_RETURN
		// case.
		Return_btn = getButtonSpriteWithMoji("return.png", "return-p.png", "");
		Return_btn.setScale(0.6f);
		// Placed slightly past the top-left corner after scaling to 0.6.
		Return_btn.setPosition(-20, -20);
		Return_btn.setTag(RANKING_RETURN);
		Return_btn.setOnClickListener(this);

		attachChild(Return_btn);
		Return_btn.setZIndex(999999);
		// Without this registration the button would draw but receive no touches.
		registerTouchArea(Return_btn);

		// Backing strip for the ranking rows, stretched vertically by 1.4.
		Sprite back = new Sprite(0, 0, ques_back_TextureRegion, getBaseActivity().getVertexBufferObjectManager());
		back.setPosition(0, 220 * h_ratio);
		back.setScaleY(1.4f);

		RankingScene.this.attachChild(back);

		// Rows 1 to 5 share one pattern: formatted text whose capacity is its length, parked at
		// (800, 0) off the right edge for one second, then slid to x 400 - width/2. Odd rows come
		// from the left and even rows from the right, at y 160, 225, 290, 345 and 400 scaled by
		// h_ratio.
		Text rank1_text = new Text(0, 0, mika_font, getBaseActivity()
				.getString(R.string.RankingDisp_msg, rm.getJuniRank(1),
						rm.getNameRank(1), rm.getScoreRank(1)),
				getBaseActivity()
						.getString(R.string.RankingDisp_msg,
								rm.getJuniRank(1), rm.getNameRank(1),
								rm.getScoreRank(1)).length(), new TextOptions(
						HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());
		// Off-screen start; once the delay ends the MoveModifier sets the position.
		rank1_text.setPosition(CAMERA_WIDTH, 0);
		rank1_text.setScale(0.5f);
		rank1_text.setColor(Color.YELLOW);
		// First row slides in from -width on the left.
		rank1_text.registerEntityModifier(SplideAppear(1, 1, -rank1_text.getWidth(),
				400 - (rank1_text.getWidth() / 2), 160 * h_ratio,
				160 * h_ratio));

		RankingScene.this.attachChild(rank1_text);

		Text rank2_text = new Text(0, 0, mika_font, getBaseActivity()
				.getString(R.string.RankingDisp_msg, rm.getJuniRank(2),
						rm.getNameRank(2), rm.getScoreRank(2)),
				getBaseActivity()
						.getString(R.string.RankingDisp_msg,
								rm.getJuniRank(2), rm.getNameRank(2),
								rm.getScoreRank(2)).length(), new TextOptions(
						HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());
		rank2_text.setPosition(CAMERA_WIDTH, 0);
		rank2_text.setScale(0.5f);
		rank2_text.setColor(Color.GREEN);
		// Second row enters from x 800 on the right, alternating with the first.
		rank2_text.registerEntityModifier(SplideAppear(1, 1, CAMERA_WIDTH, 400
				- (rank2_text.getWidth() / 2),
				225 * h_ratio, 225 * h_ratio));

		RankingScene.this.attachChild(rank2_text);

		Text rank3_text = new Text(0, 0, mika_font, getBaseActivity()
				.getString(R.string.RankingDisp_msg, rm.getJuniRank(3),
						rm.getNameRank(3), rm.getScoreRank(3)),
				getBaseActivity()
						.getString(R.string.RankingDisp_msg,
								rm.getJuniRank(3), rm.getNameRank(3),
								rm.getScoreRank(3)).length(), new TextOptions(
						HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());
		rank3_text.setPosition(CAMERA_WIDTH, 0);
		// Alpha is set to 1 here, but the FadeInModifier still ramps it from 0 once the delay
		// ends.
		rank3_text.setAlpha(1);
		rank3_text.setScale(0.5f);
		rank3_text.setColor(Color.CYAN);
		rank3_text.registerEntityModifier(SplideAppear(1, 1, -rank3_text.getWidth(),
				400 - (rank3_text.getWidth() / 2),
				290 * h_ratio, 290 * h_ratio));

		RankingScene.this.attachChild(rank3_text);

		Text rank4_text = new Text(0, 0, mika_font, getBaseActivity()
				.getString(R.string.RankingDisp_msg, rm.getJuniRank(4),
						rm.getNameRank(4), rm.getScoreRank(4)),
				getBaseActivity()
						.getString(R.string.RankingDisp_msg,
								rm.getJuniRank(4), rm.getNameRank(4),
								rm.getScoreRank(4)).length(), new TextOptions(
						HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());
		rank4_text.setPosition(CAMERA_WIDTH, 0);
		rank4_text.setAlpha(1);
		// Rows 4 and 5 use a smaller 0.4 scale than the top three.
		rank4_text.setScale(0.4f);
		rank4_text.setColor(Color.WHITE);
		rank4_text.registerEntityModifier(SplideAppear(1, 1, CAMERA_WIDTH, 400
				- (rank4_text.getWidth() / 2),
				345 * h_ratio, 345 * h_ratio));

		RankingScene.this.attachChild(rank4_text);

		Text rank5_text = new Text(0, 0, mika_font, getBaseActivity()
				.getString(R.string.RankingDisp_msg, rm.getJuniRank(5),
						rm.getNameRank(5), rm.getScoreRank(5)),
				getBaseActivity()
						.getString(R.string.RankingDisp_msg,
								rm.getJuniRank(5), rm.getNameRank(5),
								rm.getScoreRank(5)).length(), new TextOptions(
						HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());
		rank5_text.setPosition(CAMERA_WIDTH, 0);
		rank5_text.setAlpha(1);
		rank5_text.setScale(0.4f);
		rank5_text.setColor(Color.WHITE);
		rank5_text.registerEntityModifier(SplideAppear(1, 1, -rank5_text.getWidth(),
				400 - (rank5_text.getWidth() / 2),
				400 * h_ratio, 400 * h_ratio));

		RankingScene.this.attachChild(rank5_text);
	}

	/***************************************************************************
	 * Function : SplideAppear Parameter : first_delay : Start Delay
	 * appear_delay : appear delay pFromX :move pToX :move pFromY :move pToY
	 * :move Return :
	 * 
	 **************************************************************************/
	private IEntityModifier SplideAppear(float first_delay, float appear_delay,
			float pFromX, float pToX, float pFromY, float pToY) {
		// The move lasts appear_delay and the fade twice as long; the parallel group ends with the
		// longer fade. With (1, 1): 1 s wait, slide done at 2 s, fully opaque at 3 s.
		IEntityModifier move_mod = new MoveModifier(appear_delay, pFromX, pToX,
				pFromY, pToY);
		IEntityModifier fadein_mod = new FadeInModifier(appear_delay * 2);
		IEntityModifier final_mod = new ParallelEntityModifier(move_mod,
				fadein_mod);

		return new SequenceEntityModifier(new DelayModifier(first_delay),
				final_mod);
	}

	/***************************************************************************
	 * Function : ClearDisp Parameter : Return :
	 * 
	 **************************************************************************/
	private void ClearDisp() {
		// First empties each child's own children, such as the labels inside buttons, then
		// detaches the scene's children; the inner calls leave getChildCount unchanged, so the
		// loop visits every child.
		for (int i = 0; i < RankingScene.this.getChildCount(); i++) {
			RankingScene.this.getChildByIndex(i).detachChildren();
		}
		this.detachChildren();
		// Requests garbage collection after dropping the scene's entities; the JVM may ignore it.
		System.gc();
	}

	/***************************************************************************
	 * Function : getButtonSpriteWithMoji Parameter : normal : Normal button
	 * image pressed : Pressed button image Msg : Text of button Return : Get
	 * button
	 * 
	 **************************************************************************/
	private ButtonSprite getButtonSpriteWithMoji(String normal, String pressed,
			String Msg) {

		// The normal image is decoded only to learn its pixel size for the atlas and the label
		// layout.
		InputStream is = null;
		try {
			is = this.getBaseActivity().getResources().getAssets()
					.open("gfx/" + normal);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bm = BitmapFactory.decodeStream(is);
		try {
			// Guarded because the open above may have failed and left is null.
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// タイリング　2のべき乗のみ（64以上）
		BuildableBitmapTextureAtlas bta = new BuildableBitmapTextureAtlas(
				getBaseActivity().getTextureManager(),
				getTwoPowerSize(bm.getWidth() * 2),
				getTwoPowerSize(bm.getHeight()));

		// The atlas holds two images side by side: width from twice the normal image's width,
		// height from its height, each rounded up to a power of two of at least 64. A 120x60 image
		// gives 256x64, and the pressed image shares that space.
		ITextureRegion trNormal = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bta, getBaseActivity(), normal);
		ITextureRegion trPressed = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bta, getBaseActivity(), pressed);

		try {
			// Packs both regions with zero spacing and padding; a packing failure is only logged.
			bta.build(new BlackPawnTextureAtlasBuilder<>(
					0, 0, 0));
			bta.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		// Label capacity equals the message length; an empty message gives a zero-capacity text
		// that is never attached.
		final Text moji = new Text(0, 0, mika_font, Msg, Msg.length(),
				new TextOptions(HorizontalAlign.CENTER), getBaseActivity()
						.getVertexBufferObjectManager());
		moji.setScale(0.5f);
		moji.setColor(Color.BLACK);

		// Size captured as floats now because the bitmap is recycled before any touch arrives.
		final float _width = bm.getWidth();
		final float _height = bm.getHeight();

		// Overrides touch handling only to move the label; the base ButtonSprite handling still
		// runs and its result is returned.
		final ButtonSprite s = new ButtonSprite(0, 0, trNormal, trPressed,
				getBaseActivity().getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// On press the label shifts 5 right and 5 down from its resting spot, so it moves
				// with the pressed image.
				if (pTouchEvent.isActionDown()) {
					moji.setPosition(_width / 2 - (moji.getWidth() / 2) - 10
							+ 5, _height / 2 - (moji.getHeight() / 2) + 5);

				}

				// Dragging outside the bitmap bounds puts the label back at rest.
				if (pTouchEvent.isActionMove()) {
					if (pTouchAreaLocalX > _width || pTouchAreaLocalY > _height
							|| pTouchAreaLocalX < 0 || pTouchAreaLocalY < 0) {

						moji.setPosition(
								_width / 2 - (moji.getWidth() / 2) - 10,
								_height / 2 - (moji.getHeight() / 2));

					}
				}

				// Release also restores the resting spot.
				if (pTouchEvent.isActionUp()) {
					moji.setPosition(
							_width / 2 - (moji.getWidth() / 2) - 10, _height
									/ 2 - (moji.getHeight() / 2));

				}

				return super.onAreaTouched(pTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};

		// Standard alpha blending so the transparent pixels of the button images blend with what
		// is behind.
		s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Resting spot: centred on the button, 10 units left of exact centre.
		moji.setPosition(s.getWidth() / 2 - (moji.getWidth() / 2) - 10,
				s.getHeight() / 2 - (moji.getHeight() / 2));

		if (!Msg.equals("")) {
			s.attachChild(moji);
		} else {
			moji.detachSelf();
		}

		// Only the size was needed from the bitmap, so its memory is freed here.
		bm.recycle();
		System.gc();

		return s;
	}

	/***************************************************************************
	 * Function : getTwoPowerSize Parameter : size Return : power
	 * 
	 **************************************************************************/
	private int getTwoPowerSize(float size) {
		// Returns the smallest power of two that is at least 64 and at least (int)(size + 1). The
		// +1 pushes exact powers up: 128 gives 129 and so 256, 100 gives 128, 30 gives 64.
		int value = (int) (1 + size);
		int pow2value = 64;
		while (pow2value < value) {
			pow2value *= 2;
		}
		return pow2value;
	}

	/***************************************************************************
	 * Function :onClick Parameter : pButtonSprite TouchArea X Y
	 * 
	 **************************************************************************/
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only the return button built in disprank carries this tag.
		switch (pButtonSprite.getTag()) {
		case RANKING_RETURN:

			// Music is cleared from the activity and stopped before the field is nulled, so
			// nothing keeps playing after leaving.
			getBaseActivity().setMusic(null);
			bgm_Music.stop();
			bgm_Music = null;

			// Removing the touch area before clearing keeps the button from reacting again during
			// the switch.
			unregisterTouchArea(pButtonSprite);

			ClearDisp();
			getBaseActivity().backToInitial();

			break;
		}

	}

	/***************************************************************************
	 * Function : dispatchKeyEvent Parameter : e : Key object Return :
	 * 
	 **************************************************************************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {

		// Returns true only for a back-key press so that key is consumed; other keys and key
		// releases are left to other handlers.
		boolean flag = false;

		if (e.getAction() == KeyEvent.ACTION_DOWN) {
			switch (e.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				BackToMainwithToast();
				flag = true;
				break;


			}
		}

		return flag;
	}

	/***************************************************************************
	 * Function : BackToMainwithToast Parameter : Return :
	 * 
	 **************************************************************************/
	private boolean BackToMainwithToast() {

		boolean ret = false;
		// A first press, or one more than 2.5 s after the last, only shows the toast and records
		// the time; a second press within 2.5 s leaves. With the initial 0 the first press always
		// takes the toast branch.
		if (System.currentTimeMillis() - back_tap_time > 2500) {
			getBaseActivity().gameToast(
					getBaseActivity().getString(R.string.BackStart_msg));
			back_tap_time = System.currentTimeMillis();
		} else {
			// Stops the music and all three sounds and dismisses the toast before returning to the
			// start screen.
			getBaseActivity().setMusic(null);
			bgm_Music.stop();
			bgm_Music = null;

			DrumrollSound.stop();
			MsgSound.stop();
			OkSound.stop();
			getBaseActivity().gameToastCancel();
			getBaseActivity().backToInitial();

			ret = true;
		}

		return ret;
	}

	/***************************************************************************
	 * Function : ImpossibleTouchMainBtn Parameter : Return :
	 * 
	 **************************************************************************/
	private void ImpossibleTouchMainBtn() {
		// Removes the return button's touch area so it cannot be tapped while result banners play.
		unregisterTouchArea(Return_btn);
	}


	/***************************************************************************
	 * Function : Msgdisp2 Parameter : tag : flag of message msg：Text of message
	 * scale: Text of size moji_color : Text of color fade_dura : disappear /
	 * appear wait_dura : Wait Return :
	 * 
	 **************************************************************************/
	private void Msgdisp2(final int tag, String msg, final float scale,
			final Color moji_color, final float fade_dura,
			final float wait_dura) {

		// Acts as a lock: a banner starts only when MsgTag is -1, and FinMsgDisp resets it to -1
		// just before starting the next one, so one banner of the chain runs at a time and extra
		// calls are dropped.
		if (MsgTag == -1) {
			MsgTag = tag;

			final Text left_moji, right_moji;
			// Banner centre, computed as in Msgdisp.
			final float set_y = CAMERA_HEIGHT / 2 + 10 * h_ratio;
			// Clears the scene touch listener and disables the return button while the chain runs.
			RankingScene.this.setOnSceneTouchListener(null);
			ImpossibleTouchMainBtn();

			IEntityModifierListener SoundListener = new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					MsgSound.play();
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}
			};

			// Local strip and texts, unlike Msgdisp's fields, so each banner owns its entities and
			// disposes them when done.
			final Sprite quesback = new Sprite(0, 0, ques_back_TextureRegion,
					getBaseActivity().getVertexBufferObjectManager());

			IEntityModifier appear_back = new ParallelEntityModifier(
					new ScaleModifier(fade_dura, 1f, 1f, (0.01f), 1f),
					new FadeInModifier(fade_dura));

			IEntityModifier disappear_back = new ParallelEntityModifier(
					new ScaleModifier(fade_dura, 1f, 1f, 1f, (0.01f)),
					new FadeOutModifier(fade_dura));

			quesback.setAlpha(0);
			quesback.setPosition(0, set_y - quesback.getHeight() / 2);
			// One sequence covers the strip's whole life: sound at start, 0.1 s delay, unfold,
			// hold for wait_dura, fold away.
			quesback.registerEntityModifier(new SequenceEntityModifier(
					SoundListener, new DelayModifier(0.1f), appear_back,
					new DelayModifier(wait_dura), disappear_back));

			// Text capacity is 20 characters, as in Msgdisp.
			left_moji = new Text(20, 20, mika_font, msg, 20, new TextOptions(
					HorizontalAlign.LEFT), getBaseActivity()
					.getVertexBufferObjectManager());

			right_moji = new Text(20, 20, mika_font, msg, 20, new TextOptions(
					HorizontalAlign.LEFT), getBaseActivity()
					.getVertexBufferObjectManager());

			left_moji.setScale(scale);
			left_moji.setColor(moji_color);

			right_moji.setScale(scale);
			right_moji.setColor(moji_color);

			left_moji.setAlpha(0);
			right_moji.setAlpha(0);

			IEntityModifier left_in_mm = new ParallelEntityModifier(
					new MoveModifier(fade_dura, -left_moji.getWidth(),
							400 - (left_moji.getWidth() / 2),
							set_y - (left_moji.getHeight() / 2), set_y
									- (left_moji.getHeight() / 2)),
					new FadeInModifier(fade_dura));

			IEntityModifier right_in_mm = new ParallelEntityModifier(
					new MoveModifier(fade_dura, CAMERA_WIDTH, 400
							- (left_moji.getWidth() / 2), set_y
							- (left_moji.getHeight() / 2), set_y
							- (left_moji.getHeight() / 2)),
					new FadeInModifier(fade_dura));

			// Slide-outs mirror the slide-ins: from the centred x back past the edge each text
			// came from.
			IEntityModifier left_out_mm = new ParallelEntityModifier(
					new MoveModifier(fade_dura,
							400 - (left_moji.getWidth() / 2),
							-left_moji.getWidth(),
							set_y - (left_moji.getHeight() / 2), set_y
									- (left_moji.getHeight() / 2)),
					new FadeOutModifier(fade_dura));

			IEntityModifier right_out_mm = new ParallelEntityModifier(
					new MoveModifier(fade_dura,
							400 - (left_moji.getWidth() / 2), CAMERA_WIDTH, set_y
									- (left_moji.getHeight() / 2), set_y
									- (left_moji.getHeight() / 2)),
					new FadeOutModifier(fade_dura));

			final ButtonSprite skip_btn = null;

			// Fires when the right text's full sequence ends, after 0.1 + fade_dura + wait_dura +
			// fade_dura seconds. For the first banner (fade 0.5, wait 1) that is 2.1 s.
			IEntityModifierListener detachListener = new IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					getBaseActivity().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							RankingScene.this.unregisterTouchArea(skip_btn);
							RankingScene.this.detachChild(skip_btn);
							RankingScene.this.detachChild(quesback);
							RankingScene.this.detachChild(left_moji);
							RankingScene.this.detachChild(right_moji);
							// Disposed after detaching; these entities were created by this call
							// and are referenced nowhere else in the scene.
							quesback.dispose();
							left_moji.dispose();
							right_moji.dispose();

							// Moves the chain to its next state using the MsgTag set when this
							// banner started.
							FinMsgDisp(false);
						}
					});

				}
			};

			// The left text follows the same timing as the right one, without a listener.
			left_moji.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(0.1f), left_in_mm, new DelayModifier(
							wait_dura), left_out_mm));

			right_moji.registerEntityModifier(new SequenceEntityModifier(
					detachListener, new DelayModifier(0.1f), right_in_mm,
					new DelayModifier(wait_dura), right_out_mm));

			RankingScene.this.attachChild(quesback);
			RankingScene.this.attachChild(left_moji);
			RankingScene.this.attachChild(right_moji);

			System.gc();
		}
	}

	/***************************************************************************
	 * Function : FinMsgDisp Parameter : user_skip: Ture: Skip
	 * 
	 * Return :
	 * 
	 **************************************************************************/
	private void FinMsgDisp(boolean user_skip) {
		System.gc();

		// State machine of the result chain: tag 1 (total label) leads to tag 2 (score), 2 to 3
		// (ranking announcement), 3 to 4 (own rank), and 4 ends by building the ranking table.
		if (MsgTag == RANKING_RETURN) {
			// Reset to -1 before Msgdisp2, which only runs when MsgTag is -1.
			MsgTag = -1;

			Msgdisp2(
					2,
					qm.getTotalScore()
							+ getBaseActivity().getString(R.string.Point_msg),
					1, Color.YELLOW, 0.3f, 1.5f);
		} else if (MsgTag == 2) {
			MsgTag = -1;

			Msgdisp2(
					3,
					getBaseActivity()
							.getString(R.string.RankingHappyou_msg), 0.7f,
					Color.WHITE, 0.3f, 1.5f);

		} else if (MsgTag == 3) {
			MsgTag = -1;

			// The drumroll started in MsgUndisp ends here as the own rank appears, whatever the
			// music setting.
			DrumrollSound.stop();
			if (sm.getMusicSetting()) {
				OkSound.play();
			}

			// Holds 2.5 s, longer than the 1.5 s of the two banners before it.
			Msgdisp2(
					4,
					getBaseActivity().getString(R.string.JyuniDisp_msg,
							rm.MyRank, rm.TotalMem), 1, Color.YELLOW, 0.3f,
					2.5f);

		} else if (MsgTag == 4) {
			MsgTag = -1;

			// The looping score BGM starts only if the music setting is on, and is handed to the
			// activity as its current music.
			if (sm.getMusicSetting()) {
				bgm_Music.play();
				getBaseActivity().setMusic(bgm_Music);
			}

			// Last step: lays out the table and the return button; no banner is started, so MsgTag
			// stays -1.
			disprank();
		}

	}

}
