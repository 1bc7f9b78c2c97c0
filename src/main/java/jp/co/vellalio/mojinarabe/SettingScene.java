/*
 * Builds the AndEngine settings screen: a background, back, credit and reset buttons, ON/OFF
 * switches for music and ranking, and a nickname field. All of it is laid out on an 800-wide
 * camera, with every vertical position scaled by h_ratio. The constructor creates the two managers
 * and computes h_ratio before calling init, because init reads both the stored settings and the
 * ratio. Switch taps save their state through SetPreferrenceBool, keyed by each sprite's tag. The
 * ranking switch also restyles the nickname field, and a full reset tears the scene down and runs
 * init again on the update thread.
 */
package jp.co.vellalio.mojinarabe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;

/**
 * Buttons route taps through onClick by tag, while the three tiled sprites override onAreaTouched
 * and handle their own touches.
 */
public class SettingScene extends KeyListenScene implements ButtonSprite.OnClickListener{

	private ButtonSprite reset_btn;
	private ButtonSprite copyright_btn;
	private ButtonSprite backmain_btn;

	private TiledSprite music_switch;
	private TiledSprite ranking_switch;
	private TiledSprite nickname_switch;
	private Sprite bg;
	private SettingManager sm;
	private QuestionManager qm;

	/**
	 * Tags 1 to 3 are matched in onClick and tags 100 and 101 in SetPreferrenceBool, so a new
	 * control needs a distinct tag handled in the matching switch.
	 */
	private final int SETTING_BACK_MAIN = 1;
	private final int SETTING_CREDIT = 2;
	private final int SETTING_ALLCLEAR = 3;
	private final int MUSIC_SWITCH = 100;
	private final int RANKING_SWITCH = 101;

	/**
	 * Label colours for enabled and disabled controls; the nickname field and the switches pick
	 * one of them from the same flag that picks their tile.
	 */
	private final Color ON_COLOR = new Color(70f/255f,184f/255f,109f/255f,1f);
	private final Color OFF_COLOR = new Color(100f/255f,100f/255f,100f/255f,1f);
	private float h_ratio;
	private Font mika_font;

	/**
	 * The layout is designed for 800 by 480; CAMERA_HEIGHT is the real height scaled to the 800
	 * width, and it is filled in by get_h_ratio.
	 */
	final int CAMERA_WIDTH = 800;
	final int CAMERA_BASE_HEIGHT = 480;
	private int CAMERA_HEIGHT;

	public SettingScene(final MultiSceneActivity baseActivity) {
		super(baseActivity);
		sm = new SettingManager(getBaseActivity());
		qm = new QuestionManager(getBaseActivity());
		h_ratio = get_h_ratio();
		init();
	}

	/**
	 * Scales the screen's short side against the long side mapped to 800, then divides by 480, and
	 * also stores CAMERA_HEIGHT as a side effect. For a 1920x1080 display, 1080*800/1920 = 450, so
	 * the ratio is 450/480 = 0.9375. The integer division truncates before the float divide.
	 */
	private float get_h_ratio(){
		Display display = getBaseActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int w = size.x;
		int h = size.y;
		// Display Orientations.
		if(w > h) {
			CAMERA_HEIGHT = h * CAMERA_WIDTH /w;
		}else{
			CAMERA_HEIGHT = w * CAMERA_WIDTH /h;
		}
		return (float)CAMERA_HEIGHT / CAMERA_BASE_HEIGHT;
	}
	@Override
	public void init() {
		mika_font = getBaseActivity().getFont();

		bg = getBaseActivity().getResourceUtil().getSprite("back.jpg");
		bg.setPosition(0, 0);
		attachChild(bg);

		backmain_btn = getButtonSpriteWithMoji("btn.png","btn-p.png",getBaseActivity().getString(R.string.Back_btn_msg));
		// Vertical positions throughout are the 480-base value times h_ratio, while x values stay
		// in the fixed 800-wide space.
		placeToCenterX(backmain_btn, 400 * h_ratio);
		backmain_btn.setOnClickListener(this);
		attachChild(backmain_btn);
		backmain_btn.setTag(SETTING_BACK_MAIN);
		backmain_btn.setZIndex(999999);
		registerTouchArea(backmain_btn);

		// An empty label means getButtonSpriteWithMoji attaches no text, leaving an icon-only
		// button.
		reset_btn = getButtonSpriteWithMoji("dust.png","dust-p.png","");
		reset_btn.setScale(0.8f);
		// Bottom-aligns against the 480 base height using the sprite's height as read here, then
		// scales the result by h_ratio; x is fixed near the right edge.
		reset_btn.setPosition(665, (CAMERA_BASE_HEIGHT-reset_btn.getHeight()) * h_ratio);
		reset_btn.setOnClickListener(this);
		attachChild(reset_btn);
		reset_btn.setZIndex(999999);
		reset_btn.setTag(SETTING_ALLCLEAR);
		registerTouchArea(reset_btn);

		copyright_btn = getButtonSpriteWithMoji("copy.png","copy-p.png","");
		copyright_btn.setScale(0.8f);
		copyright_btn.setPosition(35, (CAMERA_BASE_HEIGHT-copyright_btn.getHeight()) * h_ratio);
		copyright_btn.setOnClickListener(this);
		attachChild(copyright_btn);
		copyright_btn.setTag(SETTING_CREDIT);
		copyright_btn.setZIndex(999999);
		registerTouchArea(copyright_btn);

		// Each Text is given a capacity equal to its string length, so the label cannot later be
		// set to a longer string; the nickname code creates a new Text instead of changing the old
		// one.
		final Text title = new Text(0, 0, mika_font, getBaseActivity().getString(R.string.Setting_msg),
				getBaseActivity().getString(R.string.Setting_msg).length(),
				new TextOptions(HorizontalAlign.LEFT),
				getBaseActivity().getVertexBufferObjectManager());
		title.setScale(0.75f);
		title.setColor(Color.WHITE);
		// Centres the title on x = 400, half of CAMERA_WIDTH.
		title.setPosition(400 - title.getWidth()/2, h_ratio*0);
		attachChild(title);

		final Text music_title = new Text(0, 0, mika_font, getBaseActivity().getString(R.string.Music_msg),
				getBaseActivity().getString(R.string.Music_msg).length(),
				new TextOptions(HorizontalAlign.LEFT),
				getBaseActivity().getVertexBufferObjectManager());
		music_title.setScale(0.45f);
		music_title.setColor(Color.WHITE);
		music_title.setPosition(70, 85 * h_ratio);
		attachChild(music_title);

		// The initial tile and label come from the stored music setting, and the tag set next
		// tells SetPreferrenceBool which setting a tap changes.
		music_switch = setOnOffSprite(sm.getMusicSetting());
		music_switch.setTag(MUSIC_SWITCH);
		music_switch.setPosition(470, 90 * h_ratio);
		music_switch.setScale(0.8f);
		attachChild(music_switch);
		registerTouchArea(music_switch);

		final Text ranking_title = new Text(0, 0, mika_font, getBaseActivity().getString(R.string.RankingRegist_msg),
				getBaseActivity().getString(R.string.RankingRegist_msg).length(),
				new TextOptions(HorizontalAlign.LEFT),
				getBaseActivity().getVertexBufferObjectManager());
		ranking_title.setScale(0.45f);
		ranking_title.setColor(Color.WHITE);
		ranking_title.setPosition(-88, 175 * h_ratio);
		attachChild(ranking_title);

		// Uses the nickname-aware switch, so toggling ranking also recolours the nickname field
		// and flips its tile.
		ranking_switch = setOnOffSpriteNickname(sm.getRankingSetting());
		ranking_switch.setTag(RANKING_SWITCH);
		ranking_switch.setPosition(470, 180 * h_ratio);
		ranking_switch.setScale(0.8f);
		attachChild(ranking_switch);
		registerTouchArea(ranking_switch);

		final Text nickname_title = new Text(0, 0, mika_font, getBaseActivity().getString(R.string.NickName_msg),
				getBaseActivity().getString(R.string.NickName_msg).length(),
				new TextOptions(HorizontalAlign.LEFT),
				getBaseActivity().getVertexBufferObjectManager());
		nickname_title.setScale(0.4f);
		nickname_title.setColor(Color.WHITE);
		nickname_title.setPosition(-40, 265 * h_ratio);
		attachChild(nickname_title);

		// The nickname field is created after ranking_switch, but the ranking handler only reads
		// nickname_switch at touch time, when it already exists. Its enabled state follows the
		// ranking setting. It has no tag because it never saves through SetPreferrenceBool.
		nickname_switch = setTextSprite(sm.getRankingSetting(),sm.getNickname());
		nickname_switch.setPosition(380, 270 * h_ratio);
		nickname_switch.setScale(0.8f);
		attachChild(nickname_switch);
		registerTouchArea(nickname_switch);

		final Text realname_caution = new Text(0, 0, mika_font, getBaseActivity().getString(R.string.NickNameCaution1_msg),
				getBaseActivity().getString(R.string.NickNameCaution1_msg).length(),
				new TextOptions(HorizontalAlign.LEFT),
				getBaseActivity().getVertexBufferObjectManager());
		realname_caution.setScale(0.25f);
		realname_caution.setColor(Color.WHITE);
		realname_caution.setPosition(-290, 323 * h_ratio);
		attachChild(realname_caution);

		final Text realname_caution2 = new Text(0, 0, mika_font, getBaseActivity().getString(R.string.NickNameCaution2_msg),
				getBaseActivity().getString(R.string.NickNameCaution2_msg).length(),
				new TextOptions(HorizontalAlign.LEFT),
				getBaseActivity().getVertexBufferObjectManager());
		realname_caution2.setScale(0.25f);
		realname_caution2.setColor(Color.WHITE);
		realname_caution2.setPosition(150, 323 * h_ratio);
		attachChild(realname_caution2);
	}

	@Override
	public void prepareSoundAndMusic() {
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event){
		boolean ret_flag= false;
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			getBaseActivity().backToInitial();
			ret_flag = true;
		}
		return ret_flag;
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Dispatches on the tag set in init; tags with no case are ignored.
		switch(pButtonSprite.getTag()){
		case SETTING_BACK_MAIN:
			getBaseActivity().backToInitial();
			break;
		case SETTING_CREDIT:

			// The tap arrives from the engine, so the dialog is posted to the Android UI thread.
			// The positive answer opens the credit page through an ACTION_VIEW intent.
			getBaseActivity().runOnUiThread(new Runnable(){
				public void run(){
					new AlertDialog.Builder(getBaseActivity())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getBaseActivity().getString(R.string.Credit_msg))
					.setMessage(getBaseActivity().getString(R.string.CreditCaution_msg))
					.setPositiveButton(getBaseActivity().getString(R.string.Yes_btn_msg), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							final Uri uri = Uri.parse("http://site.example/?page_id=363");
							final Intent i = new Intent(Intent.ACTION_VIEW,uri);
							getBaseActivity().startActivity(i);
						}
					})
					.setNegativeButton(getBaseActivity().getString(R.string.No_btn_msg), null)
					.show();
				}
			});
			break;
		case SETTING_ALLCLEAR:

			getBaseActivity().runOnUiThread(new Runnable(){
				public void run(){
					new AlertDialog.Builder(getBaseActivity())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getBaseActivity().getString(R.string.AllReset_msg))
					.setMessage(getBaseActivity().getString(R.string.AllResetCaution_msg))
					.setPositiveButton(getBaseActivity().getString(R.string.Yes_btn_msg), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){
							// Scores and settings are cleared first, so the init call below
							// rebuilds every switch and the nickname field from the reset values.
							qm.resetScore();
							sm.resetSetting();
							// The scene is rebuilt on the engine's update thread, not beside it.
							getBaseActivity().runOnUpdateThread(new Runnable(){
								public void run(){
									// Grandchildren such as button labels and switch texts are
									// detached before the scene's direct children.
									for(int i = 0; i < getChildCount(); i++){
										getChildByIndex(i).detachChildren();
									}
									detachChildren();
									System.gc();
									// These are the same six areas init registers, so removing
									// them first prevents the rebuilt scene from keeping the old
									// sprites as touch targets.
									unregisterTouchArea(backmain_btn);
									unregisterTouchArea(copyright_btn);
									unregisterTouchArea(reset_btn);
									unregisterTouchArea(nickname_switch);
									unregisterTouchArea(music_switch);
									unregisterTouchArea(ranking_switch);
									init();
								}
							});

							// The completion dialog is shown right away from the UI-thread
							// callback, without waiting for the posted rebuild to run.
							new AlertDialog.Builder(getBaseActivity())
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(getBaseActivity().getString(R.string.ResetFinishTile_msg))
							.setMessage(getBaseActivity().getString(R.string.ResetFinish_msg))
							.setPositiveButton(getBaseActivity().getString(R.string.Yes_btn_msg),null)
							.show();
						}
					})
					.setNegativeButton(getBaseActivity().getString(R.string.No_btn_msg), null)
					.show();
				}
			});
			break;
		}
	}

	/**
	 * Builds the nickname field from a 1x2 tiled asset in its own 512x256 atlas, which is loaded
	 * on every call. Tile 0 marks the field as editable and uses ON_COLOR, and tile 1 marks it as
	 * disabled and uses OFF_COLOR. The label is its only child, at index 0, which later code
	 * relies on.
	 */
	private TiledSprite setTextSprite(boolean flag,final String Msg){
		final BitmapTextureAtlas textinputAtlas = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512,256, TextureOptions.DEFAULT);
		final TiledTextureRegion textinputRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textinputAtlas, getBaseActivity(), "input_text.png", 0, 0, 1,2);
		textinputAtlas.load();
		// Inside the anonymous sprite, this refers to the sprite, so the scene is captured for
		// attach and detach calls.
		final SettingScene scene = this;
		final TiledSprite textinputButton = new TiledSprite(0, 0, textinputRegion, getBaseActivity().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(final TouchEvent pAreaTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				switch(pAreaTouchEvent.getAction()){
				case TouchEvent.ACTION_UP:
					// The current tile decides the action: tile 0 opens the editor, and any other
					// tile only shows an explanation.
					if(this.getCurrentTileIndex() == 0){
						// Reads the shown name from the field's first child so the editor starts
						// with the current text; this only works while the label is child 0.
						final Text text = (Text) nickname_switch.getChildByIndex(0);
						final CharSequence nickname= text.getText();
						getBaseActivity().runOnUiThread(new Runnable(){
							public void run(){
								final EditText editView = new EditText(getBaseActivity());
								// Input is capped at 6 characters on a single text line.
								final InputFilter[] Filter = {
										new InputFilter.LengthFilter(6)
								};
								editView.setFilters(Filter);
								editView.setInputType(InputType.TYPE_CLASS_TEXT);
								editView.setMaxLines(1);
								editView.setText(nickname);
								new AlertDialog.Builder(getBaseActivity())
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(getBaseActivity().getString(R.string.NickName_msg))
								.setMessage(getBaseActivity().getString(R.string.NickNameMAXCaution_msg))
								.setView(editView)
								.setPositiveButton(getBaseActivity().getString(R.string.Registration_msg), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int whichButton){
										// An empty entry is replaced by the NoName string, so this
										// dialog never saves an empty nickname; whitespace-only
										// input is not caught.
										if(editView.getText().toString().equals("")){
											editView.setText(getBaseActivity().getString(R.string.NoName_msg));
										}
										// The old label is discarded and a new Text is built,
										// because a Text's capacity is fixed to its first string's
										// length. The field's touch area stays registered during
										// the swap.
										nickname_switch.detachChildren();
										scene.detachChild(nickname_switch);
										final Text text = new Text(0, 0, mika_font, editView.getText(),
												editView.getText().length(),
												new TextOptions(HorizontalAlign.CENTER),
												getBaseActivity().getVertexBufferObjectManager());
										text.setScale(0.5f);
										text.setColor(ON_COLOR);
										// Centres the label and shifts it 10 px left; for a
										// 300-wide sprite and a 100-wide text, x = 150 - 50 - 10 =
										// 90.
										text.setPosition(
												nickname_switch.getWidth()/2 - text.getWidth()/2 - 10,
												nickname_switch.getHeight()/2 - text.getHeight()/2);
										nickname_switch.attachChild(text);
										scene.attachChild(nickname_switch);
										// The entry is saved after the screen is updated, using
										// the same string that was drawn.
										sm.setNickname(editView.getText().toString());
									}
								})
								.setNegativeButton(getBaseActivity().getString(R.string.Cancel_msg), null)
								.show();
							}
						});
					}else{
						// In the disabled state a tap only shows an explanation, and nothing is
						// edited or saved.
						getBaseActivity().runOnUiThread(new Runnable(){
							public void run(){
								new AlertDialog.Builder(getBaseActivity())
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(getBaseActivity().getString(R.string.NickNameDialog_title))
								.setMessage(getBaseActivity().getString(R.string.NickNameDialog_msg))
								.setNegativeButton(getBaseActivity().getString(R.string.Yes_btn_msg), null)
								.show();
							}
						});
					}
					break;
				}
				// Returns true for every action, so touches on the field are always consumed.
				return true;
			}
		};

		// The initial tile and colour follow the flag; the init call passes the ranking setting
		// here.
		if(flag){
			final Text moji = new Text(0, 0, mika_font, Msg,
					Msg.length(),
					new TextOptions(HorizontalAlign.CENTER),
					getBaseActivity().getVertexBufferObjectManager());
			moji.setScale(0.5f);
			moji.setColor(ON_COLOR);
			moji.setPosition(
					textinputButton.getWidth()/2 - moji.getWidth()/2 - 10,
							textinputButton.getHeight()/2 - moji.getHeight()/2);
			textinputButton.attachChild(moji);
			textinputButton.setCurrentTileIndex(0);
		}else{
			final Text moji = new Text(0, 0, mika_font, Msg,
					Msg.length(),
					new TextOptions(HorizontalAlign.CENTER),
					getBaseActivity().getVertexBufferObjectManager());
			moji.setScale(0.5f);
			moji.setColor(OFF_COLOR);
			moji.setPosition(
					textinputButton.getWidth()/2 - moji.getWidth()/2 - 10,
							textinputButton.getHeight()/2 - moji.getHeight()/2);
			textinputButton.attachChild(moji);
			textinputButton.setCurrentTileIndex(1);
		}
		return textinputButton;
	}

	/**
	 * Works like setOnOffSprite, but each toggle also recolours the nickname label and sets the
	 * field's tile to match, which enables or disables editing.
	 */
	private TiledSprite setOnOffSpriteNickname(boolean flag){
		final String ON_Msg = getBaseActivity().getString(R.string.ON_msg);
		final String OFF_Msg = getBaseActivity().getString(R.string.OFF_msg);
		final BitmapTextureAtlas buttonAtlas = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 256,256, TextureOptions.DEFAULT);
		final TiledTextureRegion buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, getBaseActivity(), "switch.png", 0, 0, 1,2);
		buttonAtlas.load();
		final SettingScene scene = this;
		final TiledSprite switchSprite = new TiledSprite(0, 0, buttonRegion, getBaseActivity().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pAreaTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch(pAreaTouchEvent.getAction()){
				case TouchEvent.ACTION_UP:
					// The old ON/OFF label is removed before the new one is attached, so the
					// switch always keeps one label.
					this.detachChildren();
					// Tile 0 is ON, so a tap from tile 0 switches to OFF and saves false, and a
					// tap from tile 1 does the reverse.
					if(this.getCurrentTileIndex() == 0){
						final Text moji = new Text(0, 0, mika_font, OFF_Msg,
								OFF_Msg.length(),
								new TextOptions(HorizontalAlign.CENTER),
								getBaseActivity().getVertexBufferObjectManager());
						moji.setScale(0.5f);
						moji.setColor(OFF_COLOR);
						this.setCurrentTileIndex(1);
						moji.setPosition(
								this.getWidth()/2 - moji.getWidth()/2 - 10,
								this.getHeight()/2 - moji.getHeight()/2);
						this.attachChild(moji);
						// The tag is read at touch time; init sets RANKING_SWITCH after
						// construction, so taps save the ranking setting.
						SetPreferrenceBool(false,this.getTag());

						// Reuses the existing label Text, changing only its colour, so the name
						// and its capacity stay the same.
						final Text text = (Text) nickname_switch.getChildByIndex(0);
						nickname_switch.detachChild(text);
						scene.detachChild(nickname_switch);
						// The field is unregistered before it is registered again, so it appears
						// only once among the touch areas.
						scene.unregisterTouchArea(nickname_switch);
						text.setColor(OFF_COLOR);
						text.setPosition(nickname_switch.getWidth()/2 - text.getWidth()/2 - 10,
								nickname_switch.getHeight()/2 - text.getHeight()/2);
						// Position and scale are set to the same values init uses, so the
						// re-attached field stays in place.
						nickname_switch.setPosition(380, 270 * h_ratio);
						nickname_switch.setScale(0.8f);
						nickname_switch.attachChild(text);
						nickname_switch.setCurrentTileIndex(1);
						scene.attachChild(nickname_switch);
						scene.registerTouchArea(nickname_switch);
					}else{
						final Text moji = new Text(0, 0, mika_font, ON_Msg,
								ON_Msg.length(),
								new TextOptions(HorizontalAlign.CENTER),
								getBaseActivity().getVertexBufferObjectManager());
						moji.setScale(0.5f);
						moji.setColor(ON_COLOR);
						moji.setPosition(
								this.getWidth()/2 - moji.getWidth()/2 - 10,
								this.getHeight()/2 - moji.getHeight()/2);
						this.attachChild(moji);
						this.setCurrentTileIndex(0);
						// Saves true with the same tag lookup as the OFF branch.
						SetPreferrenceBool(true,this.getTag());

						final Text text = (Text) nickname_switch.getChildByIndex(0);
						nickname_switch.detachChild(text);
						scene.detachChild(nickname_switch);
						scene.unregisterTouchArea(nickname_switch);
						text.setColor(ON_COLOR);
						text.setPosition(nickname_switch.getWidth()/2 - text.getWidth()/2 - 10,
								nickname_switch.getHeight()/2 - text.getHeight()/2);
						nickname_switch.setPosition(380, 270 * h_ratio);
						nickname_switch.setScale(0.8f);
						nickname_switch.attachChild(text);
						nickname_switch.setCurrentTileIndex(0);
						scene.attachChild(nickname_switch);
						scene.registerTouchArea(nickname_switch);
					}
					break;
				}
				return true;
			}
		};
		// The initial label and tile follow the stored ranking flag.
		if(flag){
			final Text moji = new Text(0, 0, mika_font, ON_Msg,
					ON_Msg.length(),
					new TextOptions(HorizontalAlign.CENTER),
					getBaseActivity().getVertexBufferObjectManager());
			moji.setScale(0.5f);
			moji.setColor(ON_COLOR);
			moji.setPosition(
					switchSprite.getWidth()/2 - moji.getWidth()/2 - 10,
					switchSprite.getHeight()/2 - moji.getHeight()/2);
			switchSprite.attachChild(moji);
			switchSprite.setCurrentTileIndex(0);
		}else{
			final Text moji = new Text(0, 0, mika_font, OFF_Msg,
					OFF_Msg.length(),
					new TextOptions(HorizontalAlign.CENTER),
					getBaseActivity().getVertexBufferObjectManager());
			moji.setScale(0.5f);
			moji.setColor(OFF_COLOR);
			moji.setPosition(
					switchSprite.getWidth()/2 - moji.getWidth()/2 - 10,
					switchSprite.getHeight()/2 - moji.getHeight()/2);
			switchSprite.attachChild(moji);
			switchSprite.setCurrentTileIndex(1);
		}
		return switchSprite;

	}
	/**
	 * A plain ON/OFF switch. Each tap swaps the label and tile, then saves the new state for
	 * whichever setting the sprite's tag names.
	 */
	private TiledSprite setOnOffSprite(boolean flag){
		final String ON_Msg = getBaseActivity().getString(R.string.ON_msg);
		final String OFF_Msg = getBaseActivity().getString(R.string.OFF_msg);
		final BitmapTextureAtlas buttonAtlas = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 256,256, TextureOptions.DEFAULT);
		final TiledTextureRegion buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, getBaseActivity(), "switch.png", 0, 0, 1,2);
		buttonAtlas.load();
		final TiledSprite switchSprite = new TiledSprite(0, 0, buttonRegion, getBaseActivity().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pAreaTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch(pAreaTouchEvent.getAction()){
				case TouchEvent.ACTION_UP:
					// Labels are rebuilt on each tap rather than recoloured, because ON and OFF
					// are different strings.
					this.detachChildren();
					if(this.getCurrentTileIndex() == 0){
						final Text moji = new Text(0, 0, mika_font, OFF_Msg,
								OFF_Msg.length(),
								new TextOptions(HorizontalAlign.CENTER),
								getBaseActivity().getVertexBufferObjectManager());
						moji.setScale(0.5f);
						moji.setColor(OFF_COLOR);
						this.setCurrentTileIndex(1);
						moji.setPosition(
								this.getWidth()/2 - moji.getWidth()/2 - 10,
								this.getHeight()/2 - moji.getHeight()/2);
						this.attachChild(moji);
						SetPreferrenceBool(false,this.getTag());
					}else{
						final Text moji = new Text(0, 0, mika_font, ON_Msg,
								ON_Msg.length(),
								new TextOptions(HorizontalAlign.CENTER),
								getBaseActivity().getVertexBufferObjectManager());
						moji.setScale(0.5f);
						moji.setColor(ON_COLOR);
						moji.setPosition(
								this.getWidth()/2 - moji.getWidth()/2 - 10,
								this.getHeight()/2 - moji.getHeight()/2);
						this.attachChild(moji);
						this.setCurrentTileIndex(0);
						SetPreferrenceBool(true,this.getTag());
					}
					break;
				}
				return true;
			}
		};
		// Tile 0 with the ON label is used for true and tile 1 with the OFF label for false; the
		// touch handler relies on the same pairing.
		if(flag){
			final Text moji = new Text(0, 0, mika_font, ON_Msg,
					ON_Msg.length(),
					new TextOptions(HorizontalAlign.CENTER),
					getBaseActivity().getVertexBufferObjectManager());
			moji.setScale(0.5f);
			moji.setColor(ON_COLOR);
			moji.setPosition(
					switchSprite.getWidth()/2 - moji.getWidth()/2 - 10,
					switchSprite.getHeight()/2 - moji.getHeight()/2);
			switchSprite.attachChild(moji);
			switchSprite.setCurrentTileIndex(0);
		}else{
			final Text moji = new Text(0, 0, mika_font, OFF_Msg,
					OFF_Msg.length(),
					new TextOptions(HorizontalAlign.CENTER),
					getBaseActivity().getVertexBufferObjectManager());
			moji.setScale(0.5f);
			moji.setColor(OFF_COLOR);
			moji.setPosition(
					switchSprite.getWidth()/2 - moji.getWidth()/2 - 10,
					switchSprite.getHeight()/2 - moji.getHeight()/2);
			switchSprite.attachChild(moji);
			switchSprite.setCurrentTileIndex(1);
		}
		return switchSprite;

	}
	/**
	 * Maps a switch tag to its stored setting; any other tag, including an unset one, changes
	 * nothing.
	 */
	private void SetPreferrenceBool(boolean flag,int tag){
		switch(tag){
		case MUSIC_SWITCH:
			sm.setMusicSetting(flag);
			break;
		case RANKING_SWITCH:
			sm.setRankingSetting(flag);
			break;
		}

	}
	/**
	 * Builds a two-state button from normal and pressed assets, with an optional centred black
	 * label. The normal image is decoded here only to read its pixel size, which sizes the atlas
	 * and positions the label.
	 */
	private ButtonSprite getButtonSpriteWithMoji(final String normal, final String pressed, final String Msg){
		InputStream is = null ;
		try {
			is = getBaseActivity().getResources().getAssets().open("gfx/" + normal);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		final Bitmap bm = BitmapFactory.decodeStream(is);
		try {
			if(is != null) is.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// The atlas holds two copies of the normal width side by side, each dimension rounded up
		// to a power of two, so the pressed image fits only if it is no larger than the normal
		// one.
		final BuildableBitmapTextureAtlas bta = new BuildableBitmapTextureAtlas(getBaseActivity().getTextureManager(),
				this.getTwoPowerSize(bm.getWidth() * 2),
				this.getTwoPowerSize(bm.getHeight()));
		final ITextureRegion trNormal = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, getBaseActivity(), normal);
		final ITextureRegion trPressed = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, getBaseActivity(), pressed);
		try {
			// Both regions are packed with zero spacing and padding; if packing fails, the error
			// is logged and the button is still returned.
			bta.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource ,BitmapTextureAtlas>(0, 0, 0));
			bta.load();
		} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}
		final Text moji = new Text(0, 0, mika_font, Msg,
				Msg.length(),
				new TextOptions(HorizontalAlign.CENTER),
				getBaseActivity().getVertexBufferObjectManager());
		moji.setScale(0.5f);
		moji.setColor(Color.BLACK);
		// The size is copied into finals because the bitmap is recycled before any touch arrives.
		final float _width = bm.getWidth();
		final float _height = bm.getHeight();
		final ButtonSprite s = new ButtonSprite(0,0,trNormal,trPressed,getBaseActivity().getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(final TouchEvent pTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// While pressed, the label moves 5 px right and down to follow the pressed image.
				// For a 200-wide image and an 80-wide label, the rest x is 100 - 40 - 10 = 50 and
				// the pressed x is 55.
				if(pTouchEvent.isActionDown()){
					moji.setPosition(_width/ 2 -moji.getWidth()/2 - 10 + 5,
							_height / 2 - moji.getHeight()/2 + 5);
				}
				// Dragging outside the image bounds puts the label back at rest, matching the
				// button dropping its pressed look.
				if(pTouchEvent.isActionMove()){
					if(pTouchAreaLocalX > _width
							|| pTouchAreaLocalY > _height
							|| pTouchAreaLocalX < 0
							|| pTouchAreaLocalY < 0){
						moji.setPosition(_width/ 2 -moji.getWidth()/2 - 10,
								_height / 2 - moji.getHeight()/2);
					}
				}
				if(pTouchEvent.isActionUp()){
					moji.setPosition(_width/ 2 -moji.getWidth()/2 - 10,
							_height / 2 - moji.getHeight()/2);
				}
				// ButtonSprite still handles its own state change and the onClick dispatch.
				return super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		};
		// Standard alpha blending, so transparent parts of the button images show what is behind
		// them.
		s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		moji.setPosition(
				s.getWidth()/2 - moji.getWidth()/2 - 10,
				s.getHeight()/2 - moji.getHeight()/2);

		// Only a non-empty message gets a label; the icon buttons pass an empty string.
		if(!Msg.equals("")){
			s.attachChild(moji);
		}else{
			moji.detachSelf();
		}
		// The decoded bitmap was used only for its size, so it is freed once the sprite is built.
		bm.recycle();
		System.gc();
		return s;
	}

	/**
	 * Returns the smallest power of two, starting at 64, that is at least size + 1. For 300, the
	 * check value is 301 and the loop gives 64, 128, 256, 512, so it returns 512. For 63 it
	 * returns 64, for 64 it returns 128, and for 0 it returns 64.
	 */
	private int getTwoPowerSize(float size){
		int check_v = (int) (size + 1);
		int r_size = 64;
		for(;r_size < check_v;r_size *= 2);
		return r_size;
	}
}
