/*
 * Runs one round of a word-building game: for each of QUESTION_COUNT questions it shows a numbered
 * intro banner, lays out numbered slot markers, flies in one card per character of the word at
 * random spots and angles, and lets the player drag cards with one finger and turn them with two.
 * Saiten reads the cards from left to right, checks each character, its distance to the matching
 * slot and its angle, then adds to the round totals. Msgdisp and FinMsgDisp act as a step machine
 * driven by MsgTag: each banner stores a tag, and when its animation ends FinMsgDisp runs the step
 * for that tag, such as setting up a question, moving to the next one, stepping through the result
 * banners, and finally showing stamps or a cheer screen. Hint images are looked up in local
 * storage or downloaded through the activity, and hint_flag carries that state between
 * LoadStandByHintSprite, finDownload and DispHint.
 */
package jp.co.vellalio.mojinarabe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.speech.tts.UtteranceProgressListener;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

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
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * The scene is its own scene touch listener for dragging and turning cards, the click listener for
 * the main buttons and the final back button, and the download listener that receives hint image
 * results.
 */
public class GameScene extends KeyListenScene implements IOnSceneTouchListener,ButtonSprite.OnClickListener,DownloadListener{
	
	//できばえ・がんばれ表示用の文字
	private String[] Dekibae_chars = { "で", "き", "ば", "え"};
	/**
	 * Like Dekibae_chars, read by index 0 to 3 only. GanbareDisp puts these four characters on
	 * cards on the no-star result screen.
	 */
	private String[] Ganbare_chars = { "が", "ん", "ば", "れ"};
	
	/**
	 * Thresholds in descending order, checked against the round average Full_score/Full_chars. For
	 * example an average of 75 fails 90, passes 70, sets MsgTag 9 and gives ResultStampDisp(2), so
	 * two stamp buttons appear.
	 */
	private int[] STAR_RATE ={90,70,50};//Star3,Star2,Star1になる正解率の境目

	/**
	 * Equals CAMERA_HEIGHT/480, set in the constructor before init. Vertical offsets are
	 * multiplied by it so they follow the real screen height; at a ratio of 0.9375 an offset of
	 * 400 becomes 375.
	 */
	private float h_ratio;//画面の比率
	
	final int CAMERA_WIDTH = 800;	//ゲーム画面の基準横サイズ
	final int CAMERA_BASE_HEIGHT = 480;//ゲーム画面の基準縦サイズ
	/**
	 * Height of the game area in camera units, worked out by get_h_ratio so the screen's aspect is
	 * kept at a fixed width of 800; drags and random placements are clamped to it.
	 */
	private int CAMERA_HEIGHT;
	
	//AndEngine関係
	private Sprite bg;
	private Font mika_font;
	private TextureRegion waku_TextureRegion;
	private TextureRegion ques_back_TextureRegion;
	/**
	 * The four main buttons are created by SetMainbtn at the start of each question and released
	 * and set to null by RemoveMainbtn when scoring starts.
	 */
	private ButtonSprite Saiten_btn;
	private ButtonSprite Voice_btn;
	private ButtonSprite Hint_btn;
	/**
	 * Close and speak buttons that belong to the hint overlay; DispHint attaches them to
	 * hint_sprite and registers them as touch areas on their own.
	 */
	private ButtonSprite Hint_Close_btn;
	private ButtonSprite Hint_Voice_btn;
	private ButtonSprite Return_btn;
	private ButtonSprite Back_btn;
	/**
	 * Recreated on every Saiten call; a tap on it jumps straight to FinSaiten without waiting for
	 * the per-character animations.
	 */
	private ButtonSprite Saiten_skip_btn;
	/**
	 * Shown during the result banners; a tap on it places the result cards at once and jumps to
	 * the final result step.
	 */
	private ButtonSprite Dekibae_skip_btn;
	/**
	 * Created in prepareSoundAndMusic and set to null when the player leaves; the TTS listener
	 * checks for null before changing its volume.
	 */
	private Music bgm_Music;
	/**
	 * One sprite per result stamp button; each tap replaces the one for that button so it can drop
	 * again.
	 */
	private Sprite Result_stamp_1,Result_stamp_2,Result_stamp_3;
	
	//サウンド
	private Sound ClappSound,BooingSound,MsgSound,ThrowSound,StampSound,DrumrollSound,OkSound,BadSound,FallSound;

	//戻るボタンを押した時のトースト用
	private long back_tap_time = 0;

	//タッチ中の指の数
	private int Touched = 0;

	//タッチ中の文字スプライト
	private int t_MojiSprite_num = -1;
	/**
	 * Together with last_tap_time this detects a double tap: two first-finger downs on the same
	 * card index within 500 ms.
	 */
	private int last_tap_t_MojiSprite_num = -1;
	private long last_tap_time = 0;

	//1セットの問題数
	final int QUESTION_COUNT = 5;

	//ボタンのタグ
	private static final int GAME_SAITEN = 1;
	private static final int GAME_HINT = 2;
	private static final int GAME_VOICE = 3;
	private static final int GAME_RETURN = 4;
	/**
	 * Both hint tags are handled by the listener built in DispHint, not by onClick; GAME_BACK_MAIN
	 * reaches onClick through Back_btn.
	 */
	private static final int GAME_HINT_CLOSE = 5;
	private static final int GAME_HINT_VOICE = 6;
	private static final int GAME_BACK_MAIN = 7;
	
	//文字スプライトを格納する Array
	private ArrayList<MojiSprite> MojiSpriteArray = new ArrayList<MojiSprite>();

	//問題管理クラス
	private QuestionManager qm = new QuestionManager(getBaseActivity());

	//問題リスト
	private ArrayList<String> QuesPNGList = null;
	//現在の問題
	private int Now_quescount = 0;

	//zIndexの値
	private int z_value = 0;

	//文字色の候補
	private Color[] color_list = {Color.YELLOW,Color.RED,Color.GREEN,Color.CYAN,new Color(0.9529412f,0.59607846f,0.0f,1.0f)};
	
	/**
	 * Equal red, green and blue parts; MihonSprite gives this colour to the slot number text.
	 */
	private Color mihon_color = new Color(0.39215687f,0.39215687f,0.39215687f,1.0f);

	//見本の文字の位置
	private ArrayList<XYPoint> MihonXYArray = new ArrayList<XYPoint>();

	//ゲーム内ダイアログメッセージ ステップ管理パラメータ
	private int MsgTag = -1;

	//トータルポイント
	private int Full_score = 0;

	//総文字数
	private int Full_chars = 0;

	//ヒントスプライト
	private Sprite hint_sprite;

	//ヒント画像のファイル名
	private String StandBy_f_name;
	
	//ヒント画像の状態 0:取得済み 1,2:取得中 -1:失敗
	private int hint_flag = 0;

	//TTS再生中にBGMの音量を下げるリスナー
	private UtteranceProgressListener tts_lis = new UtteranceProgressListener() {
		// Lowers the music to 0.1 while speech plays, but only if it is playing, so a paused or
		// disabled track is left alone.
		@Override
		public void onStart(String utteranceId) {
			if(bgm_Music !=null){
				if(bgm_Music.isPlaying()) bgm_Music.setVolume(0.1f,0.1f);
				}
		}

		@Override
		public void onDone(String utteranceId) {
			if(bgm_Music !=null){
				if(bgm_Music.isPlaying()) bgm_Music.setVolume(1,1);
				}
		}

		// An error restores full volume just as onDone does, so a failed utterance does not leave
		// the music quiet.
		@Override
		public void onError(String utteranceId) {
			if(bgm_Music !=null){
				if(bgm_Music.isPlaying()) bgm_Music.setVolume(1,1);
				}
		}
	};
	
	//TTS 再生用
	private MediaPlayer tts_play = null; 
	
	//できばえ表示の枠スプライト
	private MojiSprite[] Dekibae_waku = new MojiSprite[4];
	
	//できばえ表示の文字スプライト
	private Text[] Dekibae_text = new Text[4];

	/**
	 * コンストラクタ 初期処理を行う
	 * 
	 * @param base_Activity
	 *            ベースとなるアクティビティ
	 * 
	 */
	public GameScene(MultiSceneActivity base_Activity) {
		// h_ratio has to be worked out before init, because the first Msgdisp called from init
		// positions its banner with CAMERA_HEIGHT and h_ratio.
		super(base_Activity);
		//端末の画面に合わせて各座標等を再計算
		h_ratio = get_h_ratio();
		//各種初期処理を実行
		this.init();
	}

	/**
	 * Gets the display size and sets CAMERA_HEIGHT to the short side over the long side times 800,
	 * whatever the orientation, using integer math. For a 1920x1080 display that is 1080*800/1920
	 * = 450, and the returned ratio is 450/480 = 0.9375.
	 */
	private float get_h_ratio(){
		Display display = getBaseActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (width > height) CAMERA_HEIGHT = height*CAMERA_WIDTH/width;
        else CAMERA_HEIGHT = width*CAMERA_WIDTH/height;
		return CAMERA_HEIGHT/(float)CAMERA_BASE_HEIGHT;
	}
	
	//各種初期処理
	@Override
	public void init() {
		// Set here, before the getMusicSetting check below, and read again later when the drumroll
		// is played.
		sm = new SettingManager(getBaseActivity());
		mika_font = getBaseActivity().getFont();//フォントを取得
		
		//リソースから問題タイトルの背景画像を取得
		ques_back_TextureRegion = (TextureRegion)getBaseActivity().getResourceUtil().getSprite("ques_title_back.png").getTextureRegion();
		
		//リソースから文字カード画像を取得
		waku_TextureRegion = (TextureRegion)getBaseActivity().getResourceUtil().getSprite("waku.png").getTextureRegion();
		
		//広告ビューを右上の位置に移動
		getBaseActivity().SetAdViewRightTop();
		
		getBaseActivity().VisibleAdView();

		//得点順に並べた問題リストを取得
		QuesPNGList = qm.getSortedPNGlistByPoint(QUESTION_COUNT);
		
		//BGM再生
		if(sm.getMusicSetting()){
			// Only with the music setting on does the activity receive the track and start it;
			// when it is off, bgm_Music stays loaded but silent.
			getBaseActivity().setMusic(bgm_Music);//BGM ON
			bgm_Music.play();
		}

		//初期背景表示
		Setbackimg();
		
		//問題開始メッセージの表示
		Msgdisp(1,getBaseActivity().getString(R.string.Question_num_msg, (Now_quescount+1)),1.1f,Color.WHITE,0.5f,1f,false,"");
	}

	//お題を設定
	private void SetMojisNowQuesCount(int q_c){

		//文字スプライトArrayを初期化
		MojiSpriteArray.clear();
		
		//ヒントを用意
		LoadStandByHintSprite(QuesPNGList.get(q_c));
		
		//単語文字列をゲット
		String Word_st = qm.getKeyDataformPngKey("word",QuesPNGList.get(q_c));
		
		//単語文字列をchar配列に変換
		char[] Word_ch = Word_st.toCharArray();

		// Kept in a local so the anonymous listener below can register this scene again as the
		// touch listener once the cards have landed.
		GameScene scene = this;
		
		//文字スプライトがすべて表示された後にタッチイベントを動かすための定義
		IEntityModifierListener SetBtnListener = new IEntityModifierListener() {		
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

			// Only the last card carries this listener, so the main buttons and card touches come
			// back only after that card finishes its delay and flight.
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				//タッチ可能に
				PossibleTouchMainBtn();
				//自身のタッチイベントを登録
				setOnSceneTouchListener(scene);
			}
		};

		//ランダムに色を決めるために色定義を配列化
		ArrayList<Color> color_num = new ArrayList<Color>();
		int i = 0;
		// A shuffled copy of the colour list; character i takes its i-th entry, so card colours
		// differ from one another and their order changes with each question.
		for(i=0;i<color_list.length;i++) color_num.add(color_list[i]);
		//シャッフル
		Collections.shuffle(color_num);

		//文字分スプライトを生成
		for (i = 0; i < Word_ch.length; i++) {

			//文字カードを作成
			MojiSprite waku = new MojiSprite(0, 0, waku_TextureRegion,getBaseActivity().getVertexBufferObjectManager());
			// Each card starts just off the top left edge and stays there until its appear
			// animation moves it.
			waku.setPosition(-waku.getWidth(), -waku.getHeight());
			// The card keeps its character in moji; getNowSprites and the scoring read it back
			// from there, not from the text child.
			waku.moji = String.valueOf(Word_ch[i]);
			
			//文字カードの中にTextスプライトを配置
			Text moji = new Text(20, 20, mika_font, waku.moji, 20,
					new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
			// Centres the character on the card, shifted 5 units left of true centre.
			moji.setPosition(
					waku.getWidth() / 2 - moji.getWidth() / 2 - 5, waku
							.getHeight() / 2
							- moji.getHeight() / 2);
			//色をランダムに指定
			moji.setColor(color_num.get(i));

			//長音符とロの字には点を追加
			if(waku.moji.equals("ー")||waku.moji.equals("ロ")){
				// For these two characters a dot in the same colour is attached to the card at a
				// fixed offset, so it moves and turns with the card.
				Text point = new Text(20, 20, mika_font, ".",20,new TextOptions(HorizontalAlign.LEFT),
						getBaseActivity().getVertexBufferObjectManager());
				point.setPosition(108, -65);
				point.setColor(color_num.get(i));
				waku.attachChild(point);
			}

			//文字カード上に文字を表示
			waku.attachChild(moji);
			//文字見本の上に表示されるようにZ値を変更
			waku.setZIndex(z_value);
			// Each new card gets a higher z than the one before, so cards stack above the slot
			// markers and above earlier cards. Every card waits 1.5 s and then flies 0.2 s to a
			// random spot; only the last card plays the throw sound and fires SetBtnListener.
			z_value++;
			//ゲームシーンに追加
			attachChild(waku);

			//アニメーション完了時のタッチイベントあり(上記SetBtnListener)
			if(i==(Word_ch.length-1))
			{	
				//表示アニメのModifier作成
				IEntityModifier AppearModifier = new SequenceEntityModifier(SetBtnListener, new DelayModifier(1.5f),
					MoveRandDispModifier(waku,0.2f,0,115,CAMERA_WIDTH,CAMERA_HEIGHT-115,true));
				//作成したModifierを登録
				waku.registerEntityModifier(AppearModifier);
			}
			else
			{
				//表示アニメのModifier作成
				IEntityModifier AppearModifier = new SequenceEntityModifier(new DelayModifier(1.5f),
					MoveRandDispModifier(waku,0.2f,0,115,CAMERA_WIDTH,CAMERA_HEIGHT-115,false));
				//作成したModifierを登録
				waku.registerEntityModifier(AppearModifier);
			}
			//作成したスプライトをArrayListに登録
			MojiSpriteArray.add(waku);
			//一度Disposeする
			moji.dispose();
			waku.dispose();
		}
	}

	//背景設定
	private void Setbackimg(){
		//背景スプライトを作り直す
		bg = null; 
		System.gc();
		// Loads back.jpg and attaches it at the origin. Callers run this right after ClearDisp,
		// which detaches everything, so the background is always the first child again.
		bg = getBaseActivity().getResourceUtil().getSprite("back.jpg");
		bg.setPosition(0,0);
		attachChild(bg);
	}

	//お題の文字分の見本スプライトを設定
	private void MihonSprite(int Count){
		//見本スプライトのArrayを初期化
		MihonXYArray.clear();

		Text moji;
		Font font = mika_font;

		int i;
		//文字分繰り返し
		for(i=0;i<Count;i++)
		{
			// One marker is loaded per character, and gaps of equal size are left between markers
			// and at both edges. With a 100 wide marker and Count 4 the gap is (800-400)/5 = 80,
			// the markers sit at x 80, 260, 440 and 620, and their centres 130, 310, 490 and 670
			// go into MihonXYArray in that order.
			MojiSprite mihon = getBaseActivity().getResourceUtil().getMojiSprite("mihon.png");
			
			//スプライトを均等間隔(左右の余白も)で配置するための計算
			float sprite_dist = (CAMERA_WIDTH-Count*mihon.getWidth())/(Count+1);

			//番号の文字スプライトを作成
			moji = new Text(20, 20, font, String.valueOf(i+1), 20,new TextOptions(HorizontalAlign.LEFT),
					getBaseActivity().getVertexBufferObjectManager());
			//文字スプライトを中央に配置
			moji.setPosition(
					mihon.getWidth() / 2 - moji.getWidth() / 2, mihon
							.getHeight() / 2
							- moji.getHeight() / 2);
			//文字スプライトの色を見本用の色に変更
			moji.setColor(mihon_color);
			//透明度を変更
			moji.setAlpha(0.8f);
			// The slot number and marker are both drawn at 0.8 opacity so the cards above them
			// stand out.
			mihon.setAlpha(0.8f);
			//作成した見本スプライトに文字スプライトを配置
			mihon.attachChild(moji);

			//位置調整
			mihon.setPosition(((i+1)*sprite_dist)+(i*mihon.getWidth()),CAMERA_HEIGHT/2-mihon.getHeight()/2);
			//作成した見本スプライトをゲームシーンに配置
			attachChild(mihon);
			//中心点をArrayListに登録(採点で使用)
			MihonXYArray.add(new XYPoint(((i+1)*sprite_dist)+(i*mihon.getWidth())+(mihon.getWidth()/2),CAMERA_HEIGHT/2));

			//一度Disposeする
			mihon.dispose();
			// Entry i of MihonXYArray is the centre of slot i; Saiten compares it with the i-th
			// card counted from the left.
			moji.dispose();
			System.gc();

		}

	}

	//メインのボタンを設定
	private void SetMainbtn(){
		
		//採点ボタンを作成
		this.Saiten_btn = getButtonSpriteWithMoji("btn.png","btn-p.png",getBaseActivity().getString(R.string.Saiten_msg));
		//採点ボタンを画面中央下に配置
		placeToCenterX(Saiten_btn,400*h_ratio);
		//ボタンのTagを採点ボタンとして他のボタンと区別できるようにする
		Saiten_btn.setTag(GAME_SAITEN); 
		// The buttons are attached here but not yet registered as touch areas;
		// PossibleTouchMainBtn does that only after the cards have landed.
		Saiten_btn.setOnClickListener(this);
		//ボタンをシーンに配置
		attachChild(Saiten_btn);//ボタンをゲーム画面に配置
		// z 999999 keeps the buttons above the cards, whose z counts up from 0 by one per card and
		// per grab.
		Saiten_btn.setZIndex(999999);//ボタンのzIndexを高めに

		//読み上げボタンを作成
		this.Voice_btn = getButtonSpriteWithMoji("voice.png","voice-p.png","");
		//読み上げボタンを画面左上に配置
		Voice_btn.setPosition(0,0);
		Voice_btn.setTag(GAME_VOICE);
		Voice_btn.setOnClickListener(this);
		//ボタンをシーンに配置
		attachChild(Voice_btn);//ボタンをゲーム画面に配置
		Voice_btn.setZIndex(999999);//zIndexを高めに

		//ヒントボタンを作成
		this.Hint_btn = getButtonSpriteWithMoji("hint.png","hint-p.png","");
		//ヒントボタンを読み上げボタンの右に配置
		Hint_btn.setPosition(110,0);
		Hint_btn.setTag(GAME_HINT);
		Hint_btn.setOnClickListener(this);
		attachChild(Hint_btn);//ボタンをゲーム画面に配置
		Hint_btn.setZIndex(999999);//zIndexを高めに

		//戻るボタンを作成
		this.Return_btn = getButtonSpriteWithMoji("return.png","return-p.png","");
		//戻るボタンを画面左下に配置
		Return_btn.setPosition(10,CAMERA_BASE_HEIGHT*h_ratio-Return_btn.getHeight()+10);
		// Placed at the bottom left of the visible height and allowed to overhang by 10; at
		// h_ratio 0.9375 its top sits at 450 minus its height plus 10.
		Return_btn.setTag(GAME_RETURN);
		Return_btn.setOnClickListener(this);
		//ボタンをシーンに配置
		attachChild(Return_btn);//ボタンをゲーム画面に配置
		Return_btn.setZIndex(999999);//zIndexを高めに

	}

	//メインのボタンを削除
	private void RemoveMainbtn(){
		// The work is queued to the engine's update thread so the buttons are detached and freed
		// between frames, not inside the click callback that called Saiten. The fields are set to
		// null afterwards, and the next SetMainbtn makes new buttons.
		getBaseActivity().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The touch areas are removed before the buttons are detached, so no touch can
				// reach a button that has already left the scene.
				ImpossibleTouchMainBtn();
				detachChild(Saiten_btn);
				detachChild(Voice_btn);
				detachChild(Hint_btn);
				detachChild(Return_btn);
				getBaseActivity().FreeSprite(Saiten_btn);
				Saiten_btn = null;
				getBaseActivity().FreeSprite(Voice_btn);
				Voice_btn = null;
				getBaseActivity().FreeSprite(Hint_btn);
				Hint_btn = null;
				getBaseActivity().FreeSprite(Return_btn);
				Return_btn = null;
				System.gc();
			}
		});	
	}

	//メインのボタンをタッチ不能に
	private void ImpossibleTouchMainBtn() {
		//ゲームシーンのオブジェクトタッチが余計に反応するので一度消す
		unregisterTouchArea(Saiten_btn);
		// Called each time a banner, the hint overlay or scoring takes over the screen, so a touch
		// cannot fall through to the main buttons.
		unregisterTouchArea(Voice_btn);
		unregisterTouchArea(Hint_btn);
		unregisterTouchArea(Return_btn);
	}

	//メインのボタンをタッチ可能に
	private void PossibleTouchMainBtn() {
		//タッチエリアを登録
		registerTouchArea(Saiten_btn);
		// Called when the cards finish arriving and when the hint overlay closes.
		registerTouchArea(Voice_btn);
		registerTouchArea(Hint_btn);
		registerTouchArea(Return_btn);
	}

	//表示をクリア
	private void ClearDisp(){

		// Two passes. Every top-level child loses its own children right away and is collected.
		// The collected children are then freed on the update thread, after the scene has already
		// detached them all below. Anything that must survive has to be detached before this runs,
		// as the result screen skip handler does.
		final ArrayList<IEntity> entity_list  = new ArrayList<IEntity>();
		for(int i=0;i<getChildCount();i++)
		{
			getChildByIndex(i).detachChildren();
			entity_list.add(getChildByIndex(i));
		}

		getBaseActivity().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				for(IEntity e:entity_list) getBaseActivity().FreeSprite(e);
				System.gc();
			}
		});

		//ゲーム画面の表示をすべて削除
		detachChildren();
		System.gc();
		// Scene touches still reach registered areas, so the main buttons are also unregistered
		// here.
		ImpossibleTouchMainBtn();

	}

	//X軸でソートして並んだ文字列を取得
	private String getNowSprites(){

		// Local pair of a card's X and character, used only for sorting.
		class XPointOfWord{

			public float x;
			public String word;

			public XPointOfWord(float _x,String _word){
				x = _x;
				word = _word;
			}
		}

		//まずは現状のX軸と文字をArrayに登録
		ArrayList<XPointOfWord> XpointWordArray = new ArrayList<XPointOfWord>();
		for(int i=0;i<MojiSpriteArray.size();i++)
		{
			XPointOfWord xw = new XPointOfWord(MojiSpriteArray.get(i).getX(),MojiSpriteArray.get(i).moji);
			XpointWordArray.add(xw);
		}

		//比較クラス
		class XPointComparator implements Comparator<XPointOfWord>{
			@Override
			public int compare(XPointOfWord lhs, XPointOfWord rhs) {
				// The difference is cut to an int, so cards less than one unit apart compare as
				// equal and, because the sort is stable, keep their order in MojiSpriteArray.
				return (int)(lhs.x-rhs.x);
			}
		}

		//X軸の値に沿って並べ替え
		Collections.sort(XpointWordArray,new XPointComparator());

		String read_word = "";
		// Characters are joined from left to right: a card reading "い" at x 300 and one reading
		// "ぬ" at x 100 give "ぬい". The result has one character per card.
		for(int i=0;i<XpointWordArray.size();i++) read_word +=XpointWordArray.get(i).word;
		return read_word;
	}

	//X軸でソートして並んだ文字スプライトのリストを取得
	private ArrayList<MojiSprite> getNowSpritesList(){

		class XPointOfSprite{

			public float x;
			public MojiSprite sprite;

			public XPointOfSprite(float _x,MojiSprite _sprite){
				x = _x;
				sprite = _sprite;
			}
		}

		//まずは現状のX軸とスプライトをArrayに登録
		ArrayList<XPointOfSprite> XpointSpriteArray = new ArrayList<XPointOfSprite>();
		for(int i=0;i<MojiSpriteArray.size();i++)
		{
			XPointOfSprite xw = new XPointOfSprite(MojiSpriteArray.get(i).getX(),MojiSpriteArray.get(i));
			XpointSpriteArray.add(xw);
		}

		//比較クラス
		class XPointComparator implements Comparator<XPointOfSprite>{
			@Override
			public int compare(XPointOfSprite lhs, XPointOfSprite rhs) {
				return (int)(lhs.x-rhs.x);
			}
		}

		//X軸の値に沿って並べ替え
		Collections.sort(XpointSpriteArray,new XPointComparator());

		// Uses the same keys and the same stable sort as getNowSprites, so index i here is the
		// card behind character i there; Saiten depends on that match.
		ArrayList<MojiSprite> ret = new ArrayList<MojiSprite>();
		for(int i=0;i<XpointSpriteArray.size();i++) ret.add(XpointSpriteArray.get(i).sprite);
		return ret;
	}

	//必要な音とBGMを準備
	@Override
	public void prepareSoundAndMusic() {
		// All sounds load inside one try, so an IOException leaves that asset and every later
		// field null.
		try {
			ClappSound = SoundFactory.createSoundFromAsset( getBaseActivity().getSoundManager(), getBaseActivity(), "clapp.wav");
			BooingSound = SoundFactory.createSoundFromAsset( getBaseActivity().getSoundManager(), getBaseActivity(), "booing.wav");
			MsgSound = SoundFactory.createSoundFromAsset( getBaseActivity().getSoundManager(), getBaseActivity(), "ques_start.wav");
			ThrowSound = SoundFactory.createSoundFromAsset( getBaseActivity().getSoundManager(), getBaseActivity(), "effect_throw.wav");
			StampSound = SoundFactory.createSoundFromAsset( getBaseActivity().getSoundManager(), getBaseActivity(), "pon.wav");
			DrumrollSound = SoundFactory.createSoundFromAsset( getBaseActivity().getSoundManager(), getBaseActivity(), "drumroll.wav");
			OkSound = SoundFactory.createSoundFromAsset( getBaseActivity().getSoundManager(), getBaseActivity(), "bit_more.wav");
			BadSound = SoundFactory.createSoundFromAsset( getBaseActivity().getSoundManager(), getBaseActivity(), "nostar.wav");
			FallSound = SoundFactory.createSoundFromAsset( getBaseActivity().getSoundManager(), getBaseActivity(), "otiru.wav");
			// Looping is set once here; the music then runs until a back action or the end of the
			// round stops it.
			bgm_Music = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "game_music_1.mp3");
			bgm_Music.setLooping(true);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	} 

	@Override
	public void onClick(ButtonSprite pButtonSprite,float pTouchAreaLocalX, float pTouchAreaLocalY) {

		// Any button press resets the scene's finger count, so the next scene touch starts
		// counting from one.
		Touched = 0;

		switch(pButtonSprite.getTag()){
		case GAME_SAITEN:
			// Touch is turned off first so the buttons cannot be pressed again while scoring takes
			// the screen.
			ImpossibleTouchMainBtn();
			Saiten();
			break;
		case GAME_HINT:
			DispHint();
			break;
		case GAME_VOICE:
			// Speaks the player's current left-to-right order, not the answer; the hint overlay's
			// speak button says the correct word.
			getBaseActivity().speechText(getNowSprites(),tts_lis);
			break;
		case GAME_RETURN:
			BackToMainwithToast();
			break;
		case GAME_BACK_MAIN:
			// Leaves at once, without the double press confirmation that GAME_RETURN and the Back
			// key go through.
			unregisterTouchArea(Back_btn);
			detachChild(Back_btn);
			getBaseActivity().gameToastCancel();
			getBaseActivity().setMusic(null);
			//BGMを停止
			bgm_Music.stop();
			bgm_Music = null;
			getBaseActivity().backToInitial();
			break;
		}
	}

	/**
	 * The first finger down picks the topmost card under it to drag; a second finger picks the
	 * card whose centre lies near the midpoint of both fingers to turn it. Always returns true, so
	 * the scene consumes every touch event.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

		//タッチ座標
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();

		switch(pSceneTouchEvent.getAction()){
		case MotionEvent.ACTION_DOWN:

			// Touched counts fingers down; it is also reset to 0 by any button touch and click.
			Touched ++;

			if(Touched==1)
			{
				//タッチ開始位置
				f1_x = x;
				// The first finger's position is saved as the start for move deltas and as one end
				// of the turn angle.
				f1_y = y;

				//タッチした文字スプライトを取得
				t_MojiSprite_num = getTappedArrayNum(f1_x,f1_y);

				//掴んだ文字スプライトがあるなら
				if(t_MojiSprite_num>=0){

					// Holds only when the same card was grabbed again within 500 ms. Its character
					// plus a long vowel mark is spoken and the card bounces. last_tap_time is
					// updated on every grab, so three fast taps count as two double taps.
					if(System.currentTimeMillis() - last_tap_time < 500 && last_tap_t_MojiSprite_num==t_MojiSprite_num){
						getBaseActivity().speechText( MojiSpriteArray.get(t_MojiSprite_num).moji+"ー",tts_lis);
						//ダブルタップ時にアニメーションを行う
						MojiSpriteArray.get(t_MojiSprite_num).registerEntityModifier(doubleTapModifier());
					}

					last_tap_time = System.currentTimeMillis();
					last_tap_t_MojiSprite_num = t_MojiSprite_num;

					//タッチ開始したスプライトを最前面に
					MojiSpriteArray.get(t_MojiSprite_num).setZIndex(z_value);
					// The grabbed card gets the next z value and the children are re-sorted so it
					// draws on top.
					sortChildren();z_value++;
				}
			}
			else if(Touched==2)
			{
				//2本目の指の位置
				f2_x = x;
				// The second finger's position; with f1 it defines the line whose angle drives the
				// turn.
				f2_y = y;

				//タッチした文字スプライトを取得
				t_MojiSprite_num = getRotateArrayNum(f1_x,f1_y,f2_x,f2_y);

				//掴んだ文字スプライトがあるなら
				if(t_MojiSprite_num>=0){

					//2本目のタッチ時に現在のスプライトの角度を保存
					//最前面へ
					MojiSpriteArray.get(t_MojiSprite_num).setZIndex(z_value);
					sortChildren();z_value++;
					// The starting finger angle and the card's rotation are kept so later moves
					// add only the change in angle to the card.
					s_angle = getAngle(f1_x,f1_y,f2_x,f2_y);
					s_rote = MojiSpriteArray.get(t_MojiSprite_num).getRotation();

				}	
			}
			break;

		case MotionEvent.ACTION_UP:
			// Lifting any finger clears the selection, so both dragging and turning end, even if
			// one finger stays down.
			t_MojiSprite_num = -1;
			//タッチ数を減らす(0未満にはしない)
			if(Touched >0) Touched --;
			break;

		case MotionEvent.ACTION_MOVE:

			// One finger: the card moves by how far the touch has moved since the last event.
			if(Touched==1)
			{


				//掴んだ文字スプライトがないなら
				if(t_MojiSprite_num<0) break;

				// The index was set on ACTION_DOWN; -1 means the drag began on empty space and was
				// stopped by the check above.
				MojiSprite ms = MojiSpriteArray.get(t_MojiSprite_num);

				//移動量を取得
				float move_x = x - f1_x;
				float move_y = y - f1_y;

				//動かし後の座標
				float set_x = ms.getX()+move_x;
				float set_y = ms.getY()+move_y;

				//画面を出そうになってたら画面端に寄せる
				if(set_x<0) set_x = 0;
				// Keeps the whole card inside the 800 by CAMERA_HEIGHT area: a 120 wide card
				// pushed to x 750 is set back to 800-120 = 680.
				if(set_x>CAMERA_WIDTH-ms.getWidth()) set_x = CAMERA_WIDTH-ms.getWidth();
				if(set_y<0) set_y = 0;
				if(set_y>CAMERA_HEIGHT-ms.getHeight()) set_y = CAMERA_HEIGHT-ms.getHeight();

				ms.setPosition(set_x,set_y);
				// The reference point moves to the current touch, so the next event moves the card
				// only by the new change.
				f1_x = x;f1_y = y;

			}

			if(Touched==2){

				//掴んだ文字スプライトがないなら
				if(t_MojiSprite_num<0) break;

				MojiSprite ms = MojiSpriteArray.get(t_MojiSprite_num);

				// Move events do not say which finger moved, so the point is given to whichever
				// stored finger was nearer. The card angle is then the start rotation plus the
				// change in finger angle: start 30 with fingers at 0 degrees, now at 45, gives 75.
				double f1_dis = distance(f1_x,f1_y,x,y);
				double f2_dis = distance(f2_x,f2_y,x,y);

				//近い方のタッチ座標を変更
				if(f1_dis<f2_dis){
					f1_x = x;
					f1_y = y;
				}
				else
				{
					f2_x = x;
					f2_y = y;
				}

				//角度を算出
				double angle = getAngle(f1_x, f1_y, f2_x, f2_y);

				//現在のangleをタッチ開始前のspriteの角度+変更分角度を指定
				ms.setRotation((float)(s_rote+(angle-s_angle)));
			}

			break;

		default:
			break;
		}

		return true;
	}

	//タッチ座標(1本目、2本目)
	private float f1_x, f1_y, f2_x, f2_y;

	//回転開始時の2点の角度とスプライトの角度
	private double s_angle;
	/**
	 * Set when the second finger lands: s_angle is the finger line angle in degrees and s_rote the
	 * card rotation at that moment.
	 */
	private double s_rote;

	//2点間の距離
	private double distance(float p1_x,float p1_y,float p2_x,float p2_y)
	{
		// Plain Euclidean distance, worked out in double precision.
		return Math.sqrt(Math.pow((double)p1_x-p2_x, 2)+Math.pow((double)p1_y-p2_y, 2));
	}

	//点同士からの角度取得
	private double getAngle(float x1, float y1, float x2, float y2)
	{
		// Direction from point 1 to point 2 in degrees from atan2, in the range -180 to 180; (0,0)
		// to (10,10) gives 45. A jump of 360 as the line crosses 180 changes the card's angle by a
		// full turn, which looks the same.
		double xDis = (double)x2 - (double)x1;
		double yDis = (double)y2 - (double)y1;
		double angle = Math.atan2(yDis, xDis) / (Math.PI / 180.0);
		return angle;
	}

	//タップ座標にある最前面の文字スプライトの配列番号を取得
	private int getTappedArrayNum(float x, float y) {

		// Hit test on each card's unturned box from X, Y, width and height. Among hits the highest
		// z wins, and ties go to the earlier card because the check is strictly greater. With no
		// hit it returns -1.
		int z = -1;
		int ret_value = -1;

		for (int i = 0; i < MojiSpriteArray.size(); i++) {

			MojiSprite ms = MojiSpriteArray.get(i);

			if (ms.getX() <= x && ms.getX() + ms.getWidth() >= x) {
				if (ms.getY() <= y && ms.getY() + ms.getHeight() >= y) {
					if (z < ms.getZIndex()) {
						//最前面のものを取得
						ret_value = i;
						z = ms.getZIndex();
					}
				}
			}
		}

		return ret_value;
	}

	//2つの座標の真ん中に中心があるスプライトを取得
	private int getRotateArrayNum(float x1, float y1, float x2, float y2) {

		// Fingers 250 or more apart never select. Otherwise a card counts if its centre is within
		// 60 of the midpoint of the two fingers, and the highest z among those wins; -1 if none.
		int z = -1;
		int ret_value = -1;

		//離れすぎはNG
		if(distance(x1,y1,x2,y2)>=250)
		{
			ret_value = -1;
		}
		else
		{
			//2点の中心座標
			float x_center = (x1+x2)/2;
			float y_center = (y1+y2)/2;

			for (int i = 0; i < MojiSpriteArray.size(); i++) {

				MojiSprite ms = MojiSpriteArray.get(i);

				//スプライトの中心座標
				float sp_x_center = ms.getX()+ms.getWidth()/2;
				float sp_y_center = ms.getY()+ms.getHeight()/2;

				if(distance(x_center,y_center,sp_x_center,sp_y_center)<60)
				{
					if (z < ms.getZIndex()) {
						//zIndexが最前面のスプライトを対象に
						ret_value = i;
						z = ms.getZIndex();
					}
				}

			}
		}

		return ret_value;
	}

	//64以上で size+1 以上になる最小の2のべき乗
	private int getTwoPowerSize(float size){
		// Rounds up to a power of two of at least 64, and always above size: 100 gives 101 and so
		// 128, 127.5 gives 128 and stays 128, and 30 gives 64.
		int value = (int)(1+size);
		int pow2value = 64;
		while(pow2value<value) pow2value*=2;
		return pow2value;
	}

	//指定位置へ飛んでくるModifier
	private IEntityModifier MoveRandDispModifier(Sprite sprite,float dura,float x1,float y1,float x2,float y2,
			boolean sound_flag){

		// The target is random, with the sprite kept fully inside x1..x2 and y1..y2.
		// SetMojisNowQuesCount passes 0, 115, 800 and CAMERA_HEIGHT-115, so cards land between y
		// 115 and CAMERA_HEIGHT-115 minus the card height.
		Random rand = new Random();

		//スプライトのサイズをはみ出さないようにするため
		float finalX = ((x2-sprite.getWidth() - x1)*rand.nextFloat())+x1;
		float finalY = ((y2-sprite.getHeight() - y1)*rand.nextFloat())+y1;
		
		float beforeX; float beforeY;

		// The start is one of the four off-screen corners, picked at random, so cards come in from
		// different sides.
		int rand_int = rand.nextInt(4);
		if(rand_int==0){beforeX=-sprite.getWidth(); beforeY=-sprite.getHeight();}
		else if(rand_int==1){beforeX=CAMERA_WIDTH; beforeY=-sprite.getHeight();}
		else if(rand_int==2){beforeX=-sprite.getWidth(); beforeY=CAMERA_HEIGHT;}
		else {beforeX=CAMERA_WIDTH; beforeY=CAMERA_HEIGHT;}

		// The card turns from 0 to a random whole angle from 0 to 359 during the flight, and the
		// player has to turn it back.
		int rand_dgree = rand.nextInt(360);

		MoveModifier mm = new MoveModifier(dura,beforeX,finalX,beforeY,finalY);
		RotationModifier rm = new RotationModifier(dura,0,rand_dgree);

		IEntityModifierListener soundListener = new IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				//飛んでくる音
				ThrowSound.play();
			}

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		};

		// Without the flag no listener is attached, so when all cards fly in together the throw
		// sound plays once.
		if(!sound_flag) soundListener = null;

		// Movement and rotation run side by side over the same time, dura.
		IEntityModifier ret_modifier = new ParallelEntityModifier(soundListener,mm,rm);

		return ret_modifier;

	}

	/** 
	 * ゲームからのお知らせ的なメッセージを表示
	 *
	 * @param tag - このMsgDispが終了した際にどの段階から処理を再開するかを指定
	 * @param msg - 表示する文字
	 * @param scale - 文字の大きさの係数
	 * @param moji_color - 文字の色
	 * @param fade_dura - メッセージのフェードイン・アウトの時間
	 * @param wait_dura - フェードイン後にフェードアウトが始まるまでの時間
	 * @param Skip_flag - スキップボタンを表示するか
	 * @param btn_msg - ボタンのラベル
	 */
	private void Msgdisp(int tag,final String msg,float scale,Color moji_color,float fade_dura,float wait_dura,
			boolean Skip_flag,final String btn_msg){

		//表示中なら何もしない
		if(MsgTag!=-1) return;
		else MsgTag = tag;

		// Past the guard only one banner runs at a time; a call made while MsgTag is set is
		// dropped, which is why each FinMsgDisp branch sets MsgTag back to -1 before starting the
		// next banner. The banner's centre line sits 10*h_ratio below the middle of the screen.
		float set_y = CAMERA_HEIGHT/2+10*h_ratio;

		ButtonSprite skip_btn = null;

		// Card touches and the main buttons stay off while a banner shows; the end handlers below
		// register the scene again.
		setOnSceneTouchListener(null);
		//ゲームシーンのオブジェクトタッチが余計に反応するので一度消す
		ImpossibleTouchMainBtn();

		final GameScene scene = this;
		// On skip, the screen is cleared and rebuilt on the update thread and the step machine
		// moves on at once with FinMsgDisp(true).
		final ButtonSprite.OnClickListener skipClickListener = new ButtonSprite.OnClickListener(){
			@Override
			public void onClick(ButtonSprite pButtonSprite,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				unregisterTouchArea(pButtonSprite);
				getBaseActivity().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
						ClearDisp();
						Setbackimg();
						setOnSceneTouchListener(scene);
						FinMsgDisp(true);
					}});
			}};


		// Attached to the background strip's sequence, so the banner sound starts together with
		// the strip.
		final IEntityModifierListener SoundListener = new IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				MsgSound.play();
			}
			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier,
					IEntity pItem) {
			}};

			Sprite quesback = new Sprite(0,0,ques_back_TextureRegion,getBaseActivity().getVertexBufferObjectManager());
			// The strip grows from 1% to full height while fading in, and later shrinks and fades
			// the same way.
			IEntityModifier appear_back = new ParallelEntityModifier(new ScaleModifier(fade_dura, 1f, 1f, 0.01f,1f),new FadeInModifier(fade_dura));
			IEntityModifier disappear_back = new ParallelEntityModifier(new ScaleModifier(fade_dura,1f, 1f, 1f,0.01f),new FadeOutModifier(fade_dura));
			quesback.setAlpha(0.0f);
			quesback.setPosition(0,set_y-quesback.getHeight()/2);
			// Delay 0.1, appear, hold wait_dura, disappear. For a question intro that is
			// 0.1+0.5+1+0.5 = 2.1 s.
			quesback.registerEntityModifier(new SequenceEntityModifier(SoundListener,new DelayModifier(0.1f),appear_back,new DelayModifier(wait_dura),disappear_back));


			// Two copies of the same text: one slides in from the left edge, the other from the
			// right, and they meet at the centre before leaving the way they came.
			Text left_moji = new Text(20, 20, mika_font, msg, 20,new TextOptions(HorizontalAlign.LEFT),
					getBaseActivity().getVertexBufferObjectManager());
			Text right_moji= new Text(20, 20, mika_font, msg, 20,new TextOptions(HorizontalAlign.LEFT),
					getBaseActivity().getVertexBufferObjectManager());

			left_moji.setScale(scale);
			left_moji.setColor(moji_color);
			right_moji.setScale(scale);
			right_moji.setColor(moji_color);

			left_moji.setAlpha(0.0f);
			right_moji.setAlpha(0.0f);

			// Every move uses left_moji's width for both texts; both hold the same string at the
			// same scale, so the sizes match.
			IEntityModifier left_in_mm = new ParallelEntityModifier(new MoveModifier(fade_dura,-(left_moji.getWidth()),(CAMERA_WIDTH/2)-(left_moji.getWidth()/2),set_y-(left_moji.getHeight()/2),set_y-(left_moji.getHeight()/2)),new FadeInModifier(fade_dura));
			IEntityModifier right_in_mm = new ParallelEntityModifier(new MoveModifier(fade_dura,CAMERA_WIDTH,(CAMERA_WIDTH/2)-(left_moji.getWidth()/2),set_y-(left_moji.getHeight()/2),set_y-(left_moji.getHeight()/2)),new FadeInModifier(fade_dura));
			IEntityModifier left_out_mm = new ParallelEntityModifier(new MoveModifier(fade_dura,(CAMERA_WIDTH/2)-(left_moji.getWidth()/2),-(left_moji.getWidth()),set_y-(left_moji.getHeight()/2),set_y-(left_moji.getHeight()/2)),new FadeOutModifier(fade_dura));
			IEntityModifier right_out_mm = new ParallelEntityModifier(new MoveModifier(fade_dura,(CAMERA_WIDTH/2)-(left_moji.getWidth()/2),CAMERA_WIDTH,set_y-(left_moji.getHeight()/2),set_y-(left_moji.getHeight()/2)),new FadeOutModifier(fade_dura));

			// Only when Skip_flag is set does the banner get its own button at the usual
			// bottom-centre spot.
			if(Skip_flag){
				skip_btn = getButtonSpriteWithMoji("btn.png","btn-p.png",btn_msg);
				placeToCenterX(skip_btn,400*h_ratio);
				skip_btn.setOnClickListener(skipClickListener); 
				attachChild(skip_btn);
				skip_btn.setZIndex(999999);
				registerTouchArea(skip_btn);
			}

			// The button reference is copied into a final local so the end listener can remove it;
			// it is null when no skip button was made.
			final ButtonSprite _skip_btn = skip_btn;

			// Runs when the right text's sequence ends, which has the same total time as the
			// background strip. Removal is queued to the update thread, then touches come back and
			// the step machine moves on.
			IEntityModifierListener detachListener =  new IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				}
				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier,
						IEntity pItem) {
					getBaseActivity().runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							unregisterTouchArea(_skip_btn);
							detachChild(_skip_btn);
							detachChild(quesback);
							detachChild(left_moji);
							detachChild(right_moji);
							quesback.dispose();
							left_moji.dispose();
							right_moji.dispose();
							setOnSceneTouchListener(scene);
							FinMsgDisp(false);
						}
					});
				}
			};

			//右側の文字のfadeOut完了後にdetach+FinMsgDispに行くように
			left_moji.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.1f),left_in_mm,new DelayModifier(wait_dura),left_out_mm));
			// Only the right text carries the end listener, so FinMsgDisp runs once per banner.
			right_moji.registerEntityModifier(new SequenceEntityModifier(detachListener,new DelayModifier(0.1f),right_in_mm,new DelayModifier(wait_dura),right_out_mm));

			// Attached last, after the modifiers, so all three pieces start on the next frame with
			// alpha 0.
			attachChild(quesback);
			attachChild(left_moji);
			attachChild(right_moji);

			System.gc();
	}

	/**
	 * Step dispatch by MsgTag: 1 sets up a question, 2 moves on after scoring, 3 to 7 chain the
	 * result banners, 8 to 10 show stamps, and 11 shows the cheer screen. The user_skip flag is
	 * not read.
	 */
	private void FinMsgDisp(boolean user_skip){
		
		System.gc();
		
		if(MsgTag==1)
		{
			// Reset before the set-up work so the banners and calls that follow are not blocked by
			// the guard in Msgdisp.
			MsgTag = -1;
			//スプライトを削除
			ClearDisp();
			Setbackimg();
			// The slot count is the length of the string fetched under the "word" key for the
			// current PNG, the same string the cards are built from.
			MihonSprite(qm.getKeyDataformPngKey("word",QuesPNGList.get(Now_quescount)).length());
			SetMainbtn();
			// The new buttons are attached but stay unregistered until the last card's appear
			// animation ends.
			ImpossibleTouchMainBtn();

			// Cards are built on a separate thread. Setting the touch listener to null after that
			// keeps card touches off until the last card's listener registers the scene again.
			new Thread(new Runnable(){
				@Override
				public void run() {
					SetMojisNowQuesCount(Now_quescount);
					setOnSceneTouchListener(null);
				}}).start();
		}
		else if(MsgTag==2)
		{
			MsgTag = -1;
			ClearDisp();
			Setbackimg();
			// Moving on to the next question happens only here, after the score banner for this
			// question ends.
			Now_quescount++;
			//まだ問題があれば
			if(Now_quescount<QUESTION_COUNT)
			{
				//次の問題の番号を表示
				Msgdisp(1,getBaseActivity().getString(R.string.Question_num_msg, (Now_quescount+1)),
						1.1f,Color.WHITE,0.5f,1f,false,"");
			}
			//問題がなければ得点を集計
			else
			{
				//BGMを停止
				bgm_Music.stop();
				// The music is stopped before the result banners so the drumroll stands alone; the
				// drumroll plays only when the music setting is on.
				getBaseActivity().setMusic(null);
				
				if(sm.getMusicSetting()) DrumrollSound.play();//ドラムサウンド
				getBaseActivity().RemoveTempAdView();
				
				//今回できばえを表示
				DekibaeDisp();
				
				// Skips the remaining result banners: the four cards are pulled out of ClearDisp's
				// reach, the screen is rebuilt, the cards are placed where their jump would end,
				// the tier is worked out and MsgTag is set directly to the final step.
				OnClickListener skip_btn_Listener  = new OnClickListener(){
					@Override
					public void onClick(ButtonSprite pButtonSprite,float pTouchAreaLocalX, float pTouchAreaLocalY) {

						getBaseActivity().runOnUpdateThread(new Runnable(){
							@Override
							public void run() {
								
								for(int i=0;i<4;i++){Dekibae_waku[i].detachSelf();Dekibae_text[i].detachSelf();}//ClearDisp frees what it finds, so the cards leave first
								ClearDisp();
								Setbackimg();

								// Centres at x 205, 335, 465 and 595 with angles -15, 15, -15 and
								// 15, which match where the jump and turn in DekibaeDisp end.
								for(int i=0;i<4;i++){
									// Stops any jump still running, so the card does not move on
									// from its final spot.
									Dekibae_waku[i].clearEntityModifiers();
									detachChild(Dekibae_waku[i]);
									if(i==0){
										// The text was detached together with its card before
										// ClearDisp, so it is attached to the card again here.
										Dekibae_waku[i].attachChild(Dekibae_text[i]);
										Dekibae_waku[i].setPosition(205-(Dekibae_waku[i].getWidth()/2), 5*h_ratio);
										Dekibae_waku[i].setRotation(-15);
									}
									if(i==1){
										Dekibae_waku[i].attachChild(Dekibae_text[i]);
										Dekibae_waku[i].setPosition(335-(Dekibae_waku[i].getWidth()/2), 5*h_ratio);
										Dekibae_waku[i].setRotation(15);
									}
									if(i==2){
										Dekibae_waku[i].attachChild(Dekibae_text[i]);
										Dekibae_waku[i].setPosition(465-(Dekibae_waku[i].getWidth()/2), 5*h_ratio);
										Dekibae_waku[i].setRotation(-15);
									}
									if(i==3){
										Dekibae_waku[i].attachChild(Dekibae_text[i]);
										Dekibae_waku[i].setPosition(595-(Dekibae_waku[i].getWidth()/2), 5*h_ratio);
										Dekibae_waku[i].setRotation(15);
									}
									attachChild(Dekibae_waku[i]);
								}
								
								// Integer average points per character across the whole round.
								// 1700 points over 20 characters gives 85, which passes 70 but not
								// 90, so MsgTag becomes 9.
								int rate = (Full_score/Full_chars);
								
								DrumrollSound.stop();
								
								if(rate>=STAR_RATE[0]) {OkSound.play(); MsgTag = 10;}
								else if(rate>=STAR_RATE[1]) {OkSound.play(); MsgTag = 9;}
								else if(rate>=STAR_RATE[2]) {OkSound.play(); MsgTag = 8;}
								else {BadSound.play(); MsgTag = 11;}
								
								// With MsgTag already at 8 to 11, this runs the final branch at
								// once.
								FinMsgDisp(true);
							}
						});
					}
				};
				
				// Stays until the final branch removes it, so the player can skip at any point in
				// the banner chain.
				Dekibae_skip_btn = getButtonSpriteWithMoji("btn.png","btn-p.png",getBaseActivity().getString(R.string.Skip_btn_msg));
				placeToCenterX(Dekibae_skip_btn,400*h_ratio);
				Dekibae_skip_btn.setOnClickListener(skip_btn_Listener);
				attachChild(Dekibae_skip_btn);
				Dekibae_skip_btn.setZIndex(999999);
				registerTouchArea(Dekibae_skip_btn);
				
				// Starts the result chain with tag 3, and each banner in turn triggers the next.
				new Thread(new Runnable(){
					@Override
					public void run() {
						Msgdisp(3,getBaseActivity().getString(R.string.KonkaiTokuten_msg),
								0.72f,new Color(0.2f,1f,1f,1f),0.4f,1.2f,false,"");
					}}).start();
			}
		}
		else if(MsgTag==3)
		{
			// Tag 3 leads to a banner showing the round's total points, Full_score.
			MsgTag = -1;
			new Thread(new Runnable(){
				@Override
				public void run() {
					Msgdisp(4,getBaseActivity().getString(R.string.PointDisp_msg, Full_score),1.0f,
							Color.YELLOW,0.35f,0.75f,false,"");
				}}).start();
		}
		else if(MsgTag==4)
		{
			// Tag 4 leads to the heading for the success rate.
			MsgTag = -1;
			new Thread(new Runnable(){
				@Override
				public void run() {
					Msgdisp(5,getBaseActivity().getString(R.string.Seikairitu_msg),0.9f,new Color(1,0.6f,0.6f,1),0.35f,0.75f,false,"");
				}}).start();
		}
		else if(MsgTag==5)
		{
			// Tag 5 shows the integer rate Full_score/Full_chars with a percent sign.
			MsgTag = -1;
			new Thread(new Runnable(){
				@Override
				public void run() {
					Msgdisp(6,String.valueOf((Full_score/Full_chars))+" ％",1.0f,Color.YELLOW,0.35f,0.75f,false,"");
				}}).start();
		}
		else if(MsgTag==6)
		{
			// Tag 6 leads to the heading for the number of stamps.
			MsgTag = -1;
			new Thread(new Runnable(){
				@Override
				public void run() {
					Msgdisp(7,getBaseActivity().getString(R.string.HankoKazu_msg),
							0.9f,new Color(0.8f,1,0.4f,1),0.35f,0.75f,false,"");
				}}).start();
		}
		else if(MsgTag==7)
		{
			// Tag 7 ends the drumroll and shows the tier banner; its tag, 10, 9, 8 or 11, selects
			// the final step.
			MsgTag = -1;
			new Thread(new Runnable(){
				@Override
				public void run() {

					// Same rule as the skip handler: 92 gives tag 10 and three stamps, and 40
					// gives tag 11 and the cheer screen.
					int rate = (Full_score/Full_chars);
					
					DrumrollSound.stop();
					
					if(rate>=STAR_RATE[0]) {
						OkSound.play();
						Msgdisp(10,getBaseActivity().getString(R.string.Star3_msg),1.0f,Color.YELLOW,0.35f,1.0f,false,"");
					}
					else if(rate>=STAR_RATE[1]) {
						OkSound.play();
						Msgdisp(9,getBaseActivity().getString(R.string.Star2_msg),1.0f,Color.YELLOW,0.35f,1.0f,false,"");
					}
					else if(rate>=STAR_RATE[2]){
						OkSound.play();
						Msgdisp(8,getBaseActivity().getString(R.string.Star1_msg),1.0f,Color.YELLOW,0.35f,1.0f,false,"");
					}
					else {
						BadSound.play();
						Msgdisp(11,getBaseActivity().getString(R.string.NoStar_msg),1.0f,Color.RED,0.35f,1.0f,false,"");
					}

				}}).start();
		}
		else if (MsgTag>=8 && MsgTag<=10)
		{
			// The result skip button is removed once the final step is reached, whether by skip or
			// by the banners running out.
			unregisterTouchArea(Dekibae_skip_btn);
			detachChild(Dekibae_skip_btn);
			
			// Tags 8, 9 and 10 become 1, 2 or 3 stamp buttons.
			ResultStampDisp(MsgTag-7);
			// The only way out of the result screen; its tag sends it to the GAME_BACK_MAIN case
			// of onClick.
			Back_btn = getButtonSpriteWithMoji("btn.png","btn-p.png",getBaseActivity().getString(R.string.Back_btn_msg));
			placeToCenterX(Back_btn,400*h_ratio);
			Back_btn.setTag(GAME_BACK_MAIN);
			Back_btn.setOnClickListener(this);
			attachChild(Back_btn);
			Back_btn.setZIndex(999999);
			registerTouchArea(Back_btn);
		}
		else if (MsgTag==11)
		{	
			// No stars: the same removal and back button, with the cheer screen instead of stamps.
			unregisterTouchArea(Dekibae_skip_btn);
			detachChild(Dekibae_skip_btn);
			GanbareDisp();
			Back_btn = getButtonSpriteWithMoji("btn.png","btn-p.png",getBaseActivity().getString(R.string.Back_btn_msg));
			placeToCenterX(Back_btn,400*h_ratio);
			Back_btn.setTag(GAME_BACK_MAIN);
			Back_btn.setOnClickListener(this);
			attachChild(Back_btn);
			Back_btn.setZIndex(999999);
			registerTouchArea(Back_btn);
		}
	}

	/**
	 * Builds a two-state button from two asset images with an optional centred label. The normal
	 * image is decoded only to read its size. The atlas is twice that width so both images fit
	 * side by side: a 200x80 image gives getTwoPowerSize(400) = 512 by getTwoPowerSize(80) = 128.
	 */
	private ButtonSprite getButtonSpriteWithMoji(String normal,String pressed,String Msg)
	{

	InputStream is = null;
	try {
		is = getBaseActivity().getResources().getAssets().open("gfx/" + normal);
	} catch (IOException e) {
		e.printStackTrace();
	}
	// Only the width and height of this bitmap are used; it is recycled before the method returns.
	Bitmap bm = BitmapFactory.decodeStream(is);
	try {
		if(is!=null) is.close();
	} catch (IOException e) {
		e.printStackTrace();
	}

	BuildableBitmapTextureAtlas bta = new BuildableBitmapTextureAtlas(getBaseActivity().getTextureManager(), getTwoPowerSize(bm.getWidth()*2),
			getTwoPowerSize(bm.getHeight()));


	// Both images are added to the same buildable atlas; their places are fixed when build runs
	// below.
	ITextureRegion trNormal = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, getBaseActivity(), normal);
	ITextureRegion trPressed = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, getBaseActivity(), pressed);
	

	try {
		// Packs with zero padding and spacing; a packing failure is logged and the button is still
		// created.
		bta.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
		bta.load();
	} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
		Debug.e(e);
	}
	
	// The text buffer holds exactly Msg.length() characters, so the label cannot grow later.
	Text moji = new Text(0, 0, mika_font, Msg, Msg.length(),
			new TextOptions(HorizontalAlign.CENTER),  getBaseActivity().getVertexBufferObjectManager());

	moji.setScale(0.5f);
	moji.setColor(Color.BLACK);

	// Sizes copied into finals for the anonymous subclass below.
	final float _width = bm.getWidth();
	final float _height = bm.getHeight();
	// Besides the normal click handling, each touch clears the scene's finger count and card
	// selection, and the label is moved to look pressed.
	ButtonSprite s = new ButtonSprite(0, 0, trNormal,trPressed,getBaseActivity().getVertexBufferObjectManager()){
		@Override
		public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			Touched = 0;
			t_MojiSprite_num = -1;
			if(pTouchEvent.isActionDown()){
				// On press the label shifts 5 right and 5 down from its rest spot.
				moji.setPosition((_width / 2 - moji.getWidth() / 2)-10+5, _height / 2 - moji.getHeight() / 2+5);
			}
			if(pTouchEvent.isActionMove()){
				// If the finger slides off the button's area, the label goes back to rest even
				// though the finger is still down.
				if(pTouchAreaLocalX>_width||pTouchAreaLocalY>_height||pTouchAreaLocalX<0||pTouchAreaLocalY<0){
					moji.setPosition((_width / 2 - moji.getWidth() / 2)-10, _height / 2 - moji.getHeight() / 2);
				}
			}
			if(pTouchEvent.isActionUp()){
				moji.setPosition((_width / 2 - moji.getWidth() / 2)-10, _height / 2 - moji.getHeight() / 2);
			}
			// The superclass call still does the press state and click dispatch.
			return super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY) ;
		}
	};
	s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	// At rest the label is centred on the button, moved 10 left.
	moji.setPosition((s.getWidth() / 2 - moji.getWidth() / 2)-10, s.getHeight() / 2 - moji.getHeight()/2);
	// An empty Msg gives an icon-only button; the voice, hint and return buttons pass "".
	if(!Msg.equals("")) s.attachChild(moji);
	else moji.detachSelf();
	bm.recycle();
	System.gc();
	return s;

	}

	//ローカルから画像スプライトを読み込む
	private Sprite getSpriteFromLocal(String f_name)
	{

		// Loads an image from the app's private file storage. The bitmap is decoded only to size a
		// power-of-two atlas, and the texture is then filled from the same file.
		InputStream is = null;
		try {
			is = getBaseActivity().openFileInput(f_name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bm = BitmapFactory.decodeStream(is);
		try {
			if(is!=null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File imageFile = getBaseActivity().getFileStreamPath(f_name);

		// The atlas is at least the image size rounded up to a power of two, and the region starts
		// at its top-left corner.
		BitmapTextureAtlas bta =  new BitmapTextureAtlas(getBaseActivity().getTextureManager(), getTwoPowerSize(bm.getWidth()),
				getTwoPowerSize(bm.getHeight()),TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		FileBitmapTextureAtlasSource fileTextureSource = FileBitmapTextureAtlasSource.create(imageFile);
		TextureRegion btr = BitmapTextureAtlasTextureRegionFactory.createFromSource(bta,fileTextureSource, 0, 0);
		bta.load();
		Sprite s = new Sprite(0,0,btr,getBaseActivity().getVertexBufferObjectManager());
		s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// The measuring bitmap is released; the texture is loaded from the file source, not from
		// this bitmap.
		bm.recycle();
		return s;

	}

	private SettingManager sm;

	//ヒント画像がローカルにあるか確認し、なければダウンロードを開始
	private void LoadStandByHintSprite(final String f_name){

		// The name of the latest request is kept, so finDownload can ignore results for an older
		// question.
		StandBy_f_name = f_name;
		hint_flag = 1;

		// Looked up by file name in the app's private files; if it exists, the hint can be shown
		// at once with hint_flag 0.
		File file = getBaseActivity().getFileStreamPath(f_name);
		boolean isExists = file.exists();
		if(isExists)
		{
			hint_flag = 0;
		}
		else{
			// hint_flag 2 marks a download in progress until finDownload sets 0 or -1.
			hint_flag = 2;
			//download開始
			getBaseActivity().StartDownloadfile(f_name,this);
		}
	}

	//ダウンロード完了リスナ
	@Override
	public void finDownload(boolean flag,String f_name) {
		if(!f_name.equals(StandBy_f_name)) return;//前の問題のダウンロード
		// Even after a reported success the file must exist before the hint counts as available;
		// otherwise hint_flag becomes -1.
		if(flag)
		{
			File file = getBaseActivity().getFileStreamPath(f_name);
			boolean isExists = file.exists();
			if(isExists){
				hint_flag = 0;
			}
			else{
				hint_flag = -1;
			}
		}
		else{
			hint_flag = -1;
		}
	}

	//ヒント画像を表示
	private void DispHint(){
		
		// hint_flag picks what to show: 0 the downloaded image, 1 or 2 a downloading image, -1 a
		// no-image picture.
		if(hint_flag==0) {
			hint_sprite = getBaseActivity().getResourceUtil().getHintSprite(getSpriteFromLocal(StandBy_f_name));
		}
		else if(hint_flag==1){ 
			// A hint_flag of 1 is only set for a moment inside LoadStandByHintSprite, and it shows
			// the same downloading image as 2.
			final Sprite nowdownloding_sprite = getBaseActivity().getResourceUtil().getSprite(getBaseActivity().getString(R.string.NowDownload_file));
			hint_sprite = getBaseActivity().getResourceUtil().getHintSprite(nowdownloding_sprite);

		}
		else if(hint_flag==2){ 
			final Sprite nowdownloding_sprite = getBaseActivity().getResourceUtil().getSprite(getBaseActivity().getString(R.string.NowDownload_file));
			hint_sprite = getBaseActivity().getResourceUtil().getHintSprite(nowdownloding_sprite);
		}
			
		else if(hint_flag==-1)
		{
			// After a failure the no-image picture is shown and the lookup or download starts
			// again, so a later tap can show the real hint.
			final Sprite failed_sprite = getBaseActivity().getResourceUtil().getSprite(getBaseActivity().getString(R.string.NoImg_file));
			hint_sprite = getBaseActivity().getResourceUtil().getHintSprite(failed_sprite);
			
			//再取得を試みる
			LoadStandByHintSprite(QuesPNGList.get(Now_quescount));
		}

		// Scaled up by 1.2 and centred on x 400 and the middle of the visible height.
		hint_sprite.setScale(1.2f);
		hint_sprite.setPosition((400-hint_sprite.getWidth()/2), CAMERA_HEIGHT/2-hint_sprite.getHeight()/2);

		// Captured so the close handler can register this scene again as the touch listener.
		final GameScene scene = this;

		//ヒントのボタンのリスナー
		ButtonSprite.OnClickListener HintBtnListener  = new OnClickListener(){
			@Override
			public void onClick(ButtonSprite pButtonSprite,float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch(pButtonSprite.getTag()){
				case GAME_HINT_CLOSE:
					// Closing fades the overlay and its buttons over 0.3 s. Only after the fade
					// are the buttons unregistered and the overlay detached, and the main buttons
					// and card touches come back.
					IEntityModifierListener detachHintListener = new IEntityModifierListener(){
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
							unregisterTouchArea(Hint_Close_btn);
							unregisterTouchArea(Hint_Voice_btn);
							hint_sprite.detachChildren();
							detachChild(hint_sprite);
							PossibleTouchMainBtn();
							setOnSceneTouchListener(scene);
						}
					};
					for(int i=0;i<hint_sprite.getChildCount();i++) 
						hint_sprite.getChildByIndex(i).registerEntityModifier(new FadeOutModifier(0.3f));
					hint_sprite.registerEntityModifier(new SequenceEntityModifier(detachHintListener,new FadeOutModifier(0.3f)));
					break;
				// Speaks the correct word for the current question, unlike the main speak button.
				case GAME_HINT_VOICE:
					String Word_st = qm.getKeyDataformPngKey("word",QuesPNGList.get(Now_quescount));
					getBaseActivity().speechText(Word_st,tts_lis);
					break;
				}
			}
		};

		// Placed at the overlay's top-left corner, half overhanging it, at 0.7 scale.
		Hint_Close_btn = getBaseActivity().getResourceUtil().getButtonSprite("close.png","close-p.png");
		Hint_Close_btn.setScale(0.7f);
		Hint_Close_btn.setPosition(-Hint_Close_btn.getWidth()/2+15,-Hint_Close_btn.getHeight()/2+15*h_ratio);
		Hint_Close_btn.setTag(GAME_HINT_CLOSE);
		Hint_Close_btn.setOnClickListener(HintBtnListener);
		hint_sprite.attachChild(Hint_Close_btn);
		Hint_Close_btn.setZIndex(999999);

		registerTouchArea(Hint_Close_btn);

		// Placed at the overlay's top-right corner at half scale.
		Hint_Voice_btn = getBaseActivity().getResourceUtil().getButtonSprite("voice.png","voice-p.png");
		Hint_Voice_btn.setScale(0.5f);
		Hint_Voice_btn.setPosition(hint_sprite.getWidth()-Hint_Voice_btn.getWidth()+25,-20*h_ratio);
		Hint_Voice_btn.setTag(GAME_HINT_VOICE);
		Hint_Voice_btn.setOnClickListener(HintBtnListener);
		hint_sprite.attachChild(Hint_Voice_btn);
		Hint_Voice_btn.setZIndex(999999);

		registerTouchArea(Hint_Voice_btn);

		// Each child fades in on its own over the same 0.3 s as the overlay.
		for(int i=0;i<hint_sprite.getChildCount();i++) 
			hint_sprite.getChildByIndex(i).registerEntityModifier(new FadeInModifier(0.3f));
		hint_sprite.registerEntityModifier(new FadeInModifier(0.3f));

		// While the hint is shown only its two buttons react; the main buttons and card dragging
		// are turned off.
		ImpossibleTouchMainBtn();
		setOnSceneTouchListener(null);
		attachChild(hint_sprite);
	}

	//単語を採点
	private void Saiten(){
		
		// Scores the current arrangement one character at a time, starts a delayed animation for
		// each, and adds the word's score and length to the round totals.
		int total_score = 0;
		boolean last_flag = false;
		
		// The main buttons are removed for good; the next question's FinMsgDisp step makes new
		// ones.
		RemoveMainbtn();
		setOnSceneTouchListener(null);

		// The string and the sprite list use the same left-to-right order, so index i names both
		// the character read and the card that holds it.
		char[] Now_word_ch = getNowSprites().toCharArray();

		ArrayList<MojiSprite> now_MojiSprites = getNowSpritesList();

		// Loops over the correct word's length; the card count matches it because the cards were
		// built from the same string.
		char[] Seikai_word_ch = qm.getKeyDataformPngKey("word",QuesPNGList.get(Now_quescount)).toCharArray();

		for(int i=0;i<Seikai_word_ch.length;i++)
		{
			float now_MojiSprite_X = now_MojiSprites.get(i).getX()+(now_MojiSprites.get(i).getWidth()/2);
			float now_MojiSprite_Y = now_MojiSprites.get(i).getY()+(now_MojiSprites.get(i).getHeight()/2);

			// Distance from the card's centre to slot i's centre.
			double dist = distance(now_MojiSprite_X,now_MojiSprite_Y,MihonXYArray.get(i).x,MihonXYArray.get(i).y);

			//角度を0～180度に正規化
			float Moji_rote = Math.abs(now_MojiSprites.get(i).getRotation());
			while(Moji_rote>=360) Moji_rote -=360;
			// Folds any angle to 0..180 as a difference from upright. For example -370 becomes
			// 370, then 10. 270 becomes 90.
			if(Moji_rote>180) Moji_rote = 360-Moji_rote;

			// Only the last character's animation fires FinSaiten, once the marks for all
			// characters have played.
			if(i==(Seikai_word_ch.length-1)) last_flag = true;
			else last_flag = false;

			// Position and angle are scored only when the right character is in slot i; otherwise
			// the character gets 0.
			if(Now_word_ch[i] == Seikai_word_ch[i]){

				final String pos_re;
					 // Position grade: under 5 units ◎, under 15 ○, under 25 △, otherwise ×.
					 if(dist<5) pos_re = "◎";
				else if(dist<15) pos_re = "○";
				else if(dist<25) pos_re = "△";
				else pos_re = "×";

				final String dgree_re;
					 // Angle grade: under 5 degrees ◎, under 20 ○, under 90 △, otherwise ×.
					 if(Moji_rote<5) dgree_re = "◎";
				else if(Moji_rote<20) dgree_re = "○";
				else if(Moji_rote<90) dgree_re = "△";
				else dgree_re = "×";

				// 0.5 at the exact centre, falling by 0.01 a unit to 0 at 50 away and beyond.
				double pos_score = (50.0-dist)*0.01;
				if(pos_score<0)pos_score = 0;
				// The factor is about 1/180, so 0.5 when upright, falling to 0 at 90 degrees and
				// beyond.
				double rotate_score = (90f-Moji_rote)*0.0055555557f;
				if(rotate_score<0)rotate_score = 0;

				// Each character scores 0 to 100. A distance of 10 and an angle of 18 give 0.4
				// plus 0.4, so 80.
				final int score = (int)Math.round((pos_score+rotate_score)*100);
				total_score+=score;

				final boolean _last_flag = last_flag;
				// Holds the running total so far; only the last character's copy equals the full
				// word total that FinSaiten receives.
				final int _total_score = total_score;
				final int _i = i;

				// Each character's animation is set up on its own thread; the timing comes from
				// per-character delays, not from thread order.
				new Thread(new Runnable(){
					@Override
					public void run() {
						MaruBatuAnime(_i,new XYPoint(now_MojiSprite_X,now_MojiSprite_Y),
								true,_last_flag,score,_total_score,Seikai_word_ch.length,pos_re,dgree_re);
					}}).start();
			}
			else
			{
				final boolean _last_flag = last_flag;
				final int _total_score = total_score;
				final int _i = i;

				new Thread(new Runnable(){
					@Override
					public void run() {
						MaruBatuAnime(_i,new XYPoint(now_MojiSprite_X,now_MojiSprite_Y),
								false,_last_flag,0,_total_score,Seikai_word_ch.length,"","");
					}}).start();
			}
		}

		final int _total_score = total_score;

		// Skipping jumps straight to FinSaiten with the full total, without waiting for the
		// delayed marks.
		OnClickListener skip_btn_Listener = new OnClickListener(){
			@Override
			public void onClick(ButtonSprite pButtonSprite,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				unregisterTouchArea(pButtonSprite);
				FinSaiten(_total_score,Seikai_word_ch.length);
			}};

		// The previous question's skip button is removed before a new one is made.
		unregisterTouchArea(Saiten_skip_btn);
		detachChild(Saiten_skip_btn);
		Saiten_skip_btn = null;
		Saiten_skip_btn = getButtonSpriteWithMoji("btn.png","btn-p.png",getBaseActivity().getString(R.string.Total_btn_msg));
		placeToCenterX(Saiten_skip_btn,400*h_ratio);
		Saiten_skip_btn.setOnClickListener(skip_btn_Listener);
		attachChild(Saiten_skip_btn);
		Saiten_skip_btn.setZIndex(999999);
		registerTouchArea(Saiten_skip_btn);

		//全体の得点と文字数に加算
		Full_score += total_score;
		// Full_chars counts every character scored in the round and is the divisor for the average
		// rate.
		Full_chars += Seikai_word_ch.length;
	}

	/**
	 * Shows a result mark, grade labels and a score label over one card, each delayed by its
	 * index. Only the last card's animation leads on to FinSaiten.
	 */
	private void MaruBatuAnime(final int Moji_Num,final XYPoint center,final boolean right_flag,final boolean last_flag,
			final int score,final int total_score,final int char_count,final String pos_re,final String dgree_re){

		// When its sequence ends, FinSaiten runs on the update thread, because it clears and
		// rebuilds the scene.
		IEntityModifierListener FinSaitenListener = new IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				getBaseActivity().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
						FinSaiten(total_score,char_count);
					}});
			}
		};

		// first_delay is 3*index + 1.5, so the marks appear one after another: index 2 starts
		// after 7.5 s.
		if(!last_flag)FinSaitenListener = null;

		//文字ごとに3秒ずつずらして表示
		final float first_delay = 3.0f*Moji_Num+1.5f;

		Sprite MaruBatu;

		final boolean sound_flag;

		if(right_flag) 
		{
			// A correct character with 80 or more shows maru.png with applause, 50 to 79 shows
			// sankaku.png with applause, and less shows batu.png with booing; a wrong character
			// always shows batu.png with booing.
			if(score>=80) {MaruBatu = getBaseActivity().getResourceUtil().getSprite("maru.png"); sound_flag = true;}
			else if(score>=50) {MaruBatu = getBaseActivity().getResourceUtil().getSprite("sankaku.png"); sound_flag = true;}
			else {MaruBatu = getBaseActivity().getResourceUtil().getSprite("batu.png"); sound_flag = false;}
		}
		else{
			MaruBatu = getBaseActivity().getResourceUtil().getSprite("batu.png");  sound_flag = false;
		}

		// The sound plays when the delay ends, as the mark starts to appear.
		IEntityModifierListener PlaySoundListener = new IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				if(sound_flag) ClappSound.play();
				else BooingSound.play();
			}
		};

		// The mark shrinks from double size to normal while fading in over 1 s, centred on the
		// card.
		IEntityModifier MarubatuScaleModifier = new ScaleModifier(1.0f,2.0f,1.0f);
		MaruBatu.setPosition(center.x-MaruBatu.getWidth()/2,center.y-MaruBatu.getHeight()/2);
		MaruBatu.setAlpha(0f);
		MaruBatu.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(first_delay, PlaySoundListener),
				new ParallelEntityModifier(MarubatuScaleModifier,new FadeInModifier(1.0f))));
		attachChild(MaruBatu);
		MaruBatu.dispose();

		// Position and angle labels sit 80 and 40 above the card centre; each floats up 50 over 2
		// s while fading out over 2.5 s.
		if(right_flag){

			//位置の評価ラベル
			String pos_buf_st = getBaseActivity().getString(R.string.Pos_msg)+pos_re;
			Text pos_label = new Text(0, 0, mika_font, pos_buf_st, pos_buf_st.length(),
					new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
			pos_label.setColor(Color.WHITE);
			pos_label.setScale(0.4f);
			pos_label.setPosition(center.x-pos_label.getWidth()/2,center.y-80);
			pos_label.setAlpha(0f);
			pos_label.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(first_delay),
					new ParallelEntityModifier(new MoveByModifier(2f,0,-50),new FadeOutModifier(2.5f))));
			attachChild(pos_label);
			pos_label.dispose();

			//角度の評価ラベル
			String dgree_buf_st = getBaseActivity().getString(R.string.Rote_msg)+dgree_re;
			Text dgree_label = new Text(0, 0, mika_font, dgree_buf_st, dgree_buf_st.length(),
					new TextOptions(HorizontalAlign.CENTER),getBaseActivity().getVertexBufferObjectManager());
			dgree_label.setColor(Color.WHITE);
			dgree_label.setScale(0.4f);
			dgree_label.setPosition(center.x-dgree_label.getWidth()/2,center.y-40);
			dgree_label.setAlpha(0f);
			dgree_label.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(first_delay),
					new ParallelEntityModifier(new MoveByModifier(2f,0,-50),new FadeOutModifier(2.5f))));
			attachChild(dgree_label);
			dgree_label.dispose();

			//得点ラベル
			String point_buf_st = String.valueOf(score)+getBaseActivity().getString(R.string.Point_msg);
			Text point_label = new Text(0, 0, mika_font, point_buf_st, point_buf_st.length(),
					new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
			point_label.setColor(Color.YELLOW);
			point_label.setScale(0.5f);
			point_label.setPosition(center.x-point_label.getWidth()/2,center.y-80);
			point_label.setAlpha(0f);
			IEntityModifier point_move = new ParallelEntityModifier(new MoveByModifier(2f,0,-50),new FadeOutModifier(2.5f));
			// The score label waits 2 s more, so it shows after the grade labels have moved away.
			// For the last of 3 characters, FinSaiten runs at 7.5+2+2.5 = 12 s.
			point_label.registerEntityModifier(new SequenceEntityModifier(FinSaitenListener,new DelayModifier(first_delay),new DelayModifier(2f),point_move));
			attachChild(point_label);
			point_label.dispose();

		}
		else{
			// A wrong character gets an order label at 0.3 scale in place of the two grade labels,
			// and a fixed zero score.
			Text dgree_label = new Text(0, 0, mika_font, getBaseActivity().getString(R.string.Order_msg), getBaseActivity().getString(R.string.Order_msg).length(),
					new TextOptions(HorizontalAlign.CENTER),getBaseActivity().getVertexBufferObjectManager());
			dgree_label.setColor(Color.WHITE);
			dgree_label.setScale(0.3f);
			dgree_label.setPosition(center.x-dgree_label.getWidth()/2,center.y-40);
			dgree_label.setAlpha(0f);
			dgree_label.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(first_delay),
					new ParallelEntityModifier(new MoveByModifier(2f,0,-50),new FadeOutModifier(2.5f))));
			attachChild(dgree_label);
			dgree_label.dispose();

			//得点ラベル
			Text point_label = new Text(0, 0, mika_font, "0 てん", "0 てん".length(),
					new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
			point_label.setColor(Color.YELLOW);
			point_label.setScale(0.5f);
			point_label.setPosition(center.x-point_label.getWidth()/2,center.y-80);
			point_label.setAlpha(0f);
			IEntityModifier point_move = new ParallelEntityModifier(new MoveByModifier(2f,0,-50),new FadeOutModifier(2.5f));
			// Same timing as the correct-character score label, so FinSaiten fires at the same
			// point for either case.
			point_label.registerEntityModifier(new SequenceEntityModifier(FinSaitenListener,new DelayModifier(first_delay),new DelayModifier(2f),point_move));
			attachChild(point_label);
			point_label.dispose();
		}

		System.gc();
	}

	/**
	 * Plain float pair for slot centres and card centres passed between methods.
	 */
	class XYPoint{

		public float x;
		public float y;

		public XYPoint(float _x,float _y){
			x = _x;
			y = _y;	
		}
	}

	/**
	 * Ends a question: it saves the score, clears the screen, shows the points banner with tag 2,
	 * and plays a stamp picked from the average per character.
	 */
	private void FinSaiten(int total_score,int char_count){

		// The value stored under this PNG name is only overwritten when total_score is higher.
		if(qm.getPointPngName(QuesPNGList.get(Now_quescount))<total_score)
			qm.setPointPngName(QuesPNGList.get(Now_quescount),total_score);

		ClearDisp();
		Setbackimg();
		unregisterTouchArea(Saiten_skip_btn);

		// Tag 2 with a 3 s hold; when the banner ends, FinMsgDisp moves on to the next question or
		// the results.
		Msgdisp(2,String.valueOf(total_score)+getBaseActivity().getString(R.string.PointGet_msg),0.85f,Color.WHITE,0.5f,3f,false,"");

		//平均点でハンコを決める
		int ave_score = total_score/char_count;
		final Sprite stamp;
		// The per-character average picks the stamp: 90 or more excellent.png, 75 or more
		// good.png, else goforit.png. 170 over 2 characters gives 85 and good.png.
		if(ave_score>=90) stamp = getBaseActivity().getResourceUtil().getSprite("excellent.png");
		else if(ave_score>=75) stamp = getBaseActivity().getResourceUtil().getSprite("good.png");
		else stamp = getBaseActivity().getResourceUtil().getSprite("goforit.png");

		stamp.setAlpha(0f);

		IEntityModifierListener SoundListener = new IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				StampSound.play();
			}
		};

		// Placed 300 in from the right edge, on the banner's centre line.
		stamp.setPosition(CAMERA_WIDTH-300,CAMERA_HEIGHT/2+10*h_ratio-stamp.getHeight()/2);

		// Over 0.8 s it turns from -45 to 15, shrinks from 5 to 1.3 and fades in, with the stamp
		// sound at the end.
		IEntityModifier stamp_anime = new ParallelEntityModifier(SoundListener,new RotationModifier(0.8f, -45f, 15f),new ScaleModifier(0.8f, 5.0f, 1.3f),new FadeInModifier(0.8f));
		// With the 1 s lead-in, 1 s hold and 0.5 s fade, the stamp takes 3.3 s, inside the 4.1 s
		// banner.
		stamp.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1.0f),stamp_anime,new DelayModifier(1f),new FadeOutModifier(0.5f)));

		attachChild(stamp);

		stamp.dispose();

		System.gc();
	}

	private void DekibaeDisp(){
		
		Text moji;
		
		ArrayList<Color> color_num = new ArrayList<Color>();
		int i = 0;
		for(i=0;i<color_list.length;i++) color_num.add(color_list[i]);
		//シャッフル
		Collections.shuffle(color_num);

		// Builds the four result cards and stores them in Dekibae_waku and Dekibae_text so the
		// skip handler can place them.
		for(i=0;i<4;i++){
			MojiSprite waku = getBaseActivity().getResourceUtil().getMojiSprite("waku.png");
			waku.setPosition(-waku.getWidth(), -waku.getHeight());
			waku.moji = Dekibae_chars[i];
			// At 0.8 scale; the skip handler keeps this scale when it places them again.
			waku.setScale(0.8f);
			
			IEntityModifier JumpModifier;
			// Cards jump to centres 205, 335, 465 and 595 at the top, starting from the bottom
			// corners on alternating sides. Their turns end at 345, -345, -375 and -345, which
			// look the same as -15, 15, -15 and 15.
			if(i==0)
				JumpModifier = new ParallelEntityModifier(CommonFunction.MovewithJumpModifier(2f, CAMERA_WIDTH, CAMERA_HEIGHT, 205-(waku.getWidth()/2), 5*h_ratio, 7, 150.0f),
						new RotationModifier(2.0f, -15.0f, 345.0f));
			else if(i==1)
				JumpModifier = new ParallelEntityModifier(CommonFunction.MovewithJumpModifier(2f, -waku.getWidth(), CAMERA_HEIGHT, 335-(waku.getWidth()/2), 5*h_ratio, 7, 150.0f),
						new RotationModifier(2.0f, 15.0f, -345.0f));
			else if(i==2)
				JumpModifier = new ParallelEntityModifier(CommonFunction.MovewithJumpModifier(2f, CAMERA_WIDTH, CAMERA_HEIGHT, 465-(waku.getWidth()/2), 5*h_ratio, 7, 150.0f),
						new RotationModifier(2.0f, -15.0f, -375.0f));
			else
				JumpModifier = new ParallelEntityModifier(CommonFunction.MovewithJumpModifier(2f, -waku.getWidth(), CAMERA_HEIGHT, 595-(waku.getWidth()/2), 5*h_ratio, 7, 150.0f),
						new RotationModifier(2.0f, 15.0f, -345.0f));
							
			// Starts are 2.5 s apart: 0, 2.5, 5 and 7.5 s.
			IEntityModifier EntryModifier = new SequenceEntityModifier(new DelayModifier(i*2.5f),JumpModifier);
			
			waku.registerEntityModifier(EntryModifier);
			
			//文字スプライトを作成
			moji = new Text(20, 20, mika_font, waku.moji, 20,
					new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
			//文字スプライトを中央に配置
			moji.setPosition(
					waku.getWidth() / 2 - moji.getWidth() / 2, waku
							.getHeight() / 2
							- moji.getHeight() / 2);
			//文字スプライトの色をランダムに指定
			moji.setColor(color_num.get(i));
			
			Dekibae_text[i] = moji;
			
			//文字カードに文字スプライトを配置
			waku.attachChild(moji);
			//文字カードをゲームシーンに配置
			attachChild(waku);
			
			Dekibae_waku[i] = waku;
		}
		

	}
	
	/**
	 * Shows n stamp buttons spaced evenly. Tapping one drops a stamp on it; n picks the image and
	 * the button tag picks which Result_stamp field is replaced.
	 */
	private void ResultStampDisp(final int n){

		OnClickListener stampListener = new ButtonSprite.OnClickListener(){

			@Override
			public void onClick(ButtonSprite pButtonSprite,float pTouchAreaLocalX, float pTouchAreaLocalY) {

				getBaseActivity().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {

						//ハンコ画像を決定
						String stamp_file;
						// n 3 uses excellent.png, 2 good.png and 1 goforit.png, the same images
						// FinSaiten uses per question.
						if(n==3) stamp_file = "excellent.png";
						else if(n==2) stamp_file = "good.png";
						else stamp_file = "goforit.png";

						// Tags are the loop indexes 0, 1 and 2; a tap detaches the old stamp on
						// that button and drops a new one, so repeated taps replay it.
						if(pButtonSprite.getTag()==0){
							detachChild(Result_stamp_1);
							Result_stamp_1 = null;
							Result_stamp_1 = getBaseActivity().getResourceUtil().getSprite(stamp_file);
							//押されたボタンの中央に配置
							float set_x = pButtonSprite.getX()+pButtonSprite.getWidth()/2-Result_stamp_1.getWidth()/2;
							float set_y = pButtonSprite.getY()+pButtonSprite.getHeight()/2-Result_stamp_1.getHeight()/2;
							Result_stamp_1.setPosition(set_x,set_y);
							Result_stamp_1.setAlpha(0f);
							Result_stamp_1.registerEntityModifier(ResultStampModifer());
							attachChild(Result_stamp_1);
						}
						else if(pButtonSprite.getTag()==1){
							detachChild(Result_stamp_2);
							Result_stamp_2 = null;
							Result_stamp_2 = getBaseActivity().getResourceUtil().getSprite(stamp_file);
							//押されたボタンの中央に配置
							float set_x = pButtonSprite.getX()+pButtonSprite.getWidth()/2-Result_stamp_2.getWidth()/2;
							float set_y = pButtonSprite.getY()+pButtonSprite.getHeight()/2-Result_stamp_2.getHeight()/2;
							Result_stamp_2.setPosition(set_x,set_y);
							Result_stamp_2.setAlpha(0f);
							Result_stamp_2.registerEntityModifier(ResultStampModifer());
							attachChild(Result_stamp_2);
						}
						else{
							detachChild(Result_stamp_3);
							Result_stamp_3 = null;
							Result_stamp_3 = getBaseActivity().getResourceUtil().getSprite(stamp_file);
							//押されたボタンの中央に配置
							float set_x = pButtonSprite.getX()+pButtonSprite.getWidth()/2-Result_stamp_3.getWidth()/2;
							float set_y = pButtonSprite.getY()+pButtonSprite.getHeight()/2-Result_stamp_3.getHeight()/2;
							Result_stamp_3.setPosition(set_x,set_y);
							Result_stamp_3.setAlpha(0f);
							Result_stamp_3.registerEntityModifier(ResultStampModifer());
							attachChild(Result_stamp_3);
						}
					}
				});
			}
		};

		for(int i=0;i<n;i++)
		{
			// The same image is used for normal and pressed, so only the label moves when pressed.
			ButtonSprite stamp = getButtonSpriteWithMoji("mihon_stamp.png","mihon_stamp.png",getBaseActivity().getString(R.string.Stamp_msg));

			//スプライトを均等間隔(左右の余白も)で配置するための計算
			float margin = (CAMERA_WIDTH-n*stamp.getWidth())/(n+1);
			// Equal gaps at both ends and between buttons: n 3 with width 150 gives margin
			// (800-450)/4 = 87.5 and x 87.5, 325 and 562.5. Buttons sit 30*h_ratio below centre.
			float sprite_y = CAMERA_HEIGHT/2-stamp.getHeight()/2+30*h_ratio;

			//位置調整
			stamp.setPosition(((margin+stamp.getWidth())*i)+margin,sprite_y);
			stamp.setOnClickListener(stampListener);
			stamp.setZIndex(999999);
			// The tag is the button's index, read back in the stamp listener.
			stamp.setTag(i);//番号をタグに
			registerTouchArea(stamp);
			attachChild(stamp);
		}
	}

	//ハンコを push したときのアニメーション
	private IEntityModifier ResultStampModifer(){

		// The fall sound plays as the stamp starts dropping and the stamp sound as it lands.
		IEntityModifierListener soundListener = new IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				FallSound.play();
			}

			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier,
					IEntity pItem) {
				StampSound.play();
			}
		};

		// Five full turns while it shrinks from 5 to 1 and fades in, all in 1 s.
		IEntityModifier rota = new RotationModifier(1.0f,0.0f,1800.0f);

		IEntityModifier scale = new ScaleModifier(1.0f,5.0f,1.0f);

		IEntityModifier fadeIn = new FadeInModifier(1.0f);

		return new ParallelEntityModifier(soundListener,rota,scale,fadeIn);

	}

	private void GanbareDisp(){
		
		//イラストを表示
		Sprite Illust = getBaseActivity().getResourceUtil().getSprite("nostar_img.png");
		// Centred on x 400 and moves up and down by 5*h_ratio around 150*h_ratio, one trip every
		// 0.4 s, without end.
		Illust.setPosition(400-Illust.getWidth()/2, 150*h_ratio);
		IEntityModifier UpDownModifier = new LoopEntityModifier (new SequenceEntityModifier(new MoveYModifier(0.200f, 155*h_ratio, 145*h_ratio),
				new MoveYModifier(0.200f, 145*h_ratio, 155*h_ratio)));
		Illust.registerEntityModifier(new ParallelEntityModifier(new FadeInModifier(1.0f),UpDownModifier));
		attachChild(Illust);
		
		Text moji;
		
		ArrayList<Color> color_num = new ArrayList<Color>();
		int i = 0;
		for(i=0;i<color_list.length;i++) color_num.add(color_list[i]);
		//シャッフル
		Collections.shuffle(color_num);

		// Cards sit at centres 90, 220, 580 and 710, at 200*h_ratio, leaving the middle for the
		// illustration. Their jumps are 2.5 s long and their starts 2.5 s apart.
		for(i=0;i<4;i++){

			//文字カードを作成
			MojiSprite waku = getBaseActivity().getResourceUtil().getMojiSprite("waku.png");
			waku.setPosition(-waku.getWidth(), -waku.getHeight());
			waku.moji = Ganbare_chars[i];
			waku.setScale(0.8f);
			//表示アニメのModifier作成
			IEntityModifier JumpModifier;
			if(i==0)
				JumpModifier = new ParallelEntityModifier(CommonFunction.MovewithJumpModifier(2.5f, CAMERA_WIDTH, CAMERA_HEIGHT, 90-(waku.getWidth()/2), 200*h_ratio, 7, 150.0f),
						new RotationModifier(2.0f, -15.0f, 345.0f));
			else if(i==1)
				JumpModifier = new ParallelEntityModifier(CommonFunction.MovewithJumpModifier(2.5f, -waku.getWidth(), CAMERA_HEIGHT, 220-(waku.getWidth()/2), 200*h_ratio, 7, 150.0f),
						new RotationModifier(2.0f, 15.0f, -345.0f));
			else if(i==2)
				JumpModifier = new ParallelEntityModifier(CommonFunction.MovewithJumpModifier(2.5f, CAMERA_WIDTH, CAMERA_HEIGHT, 580-(waku.getWidth()/2), 200*h_ratio, 7, 150.0f),
						new RotationModifier(2.0f, -15.0f, -375.0f));
			else
				JumpModifier = new ParallelEntityModifier(CommonFunction.MovewithJumpModifier(2.5f, -waku.getWidth(), CAMERA_HEIGHT, 710-(waku.getWidth()/2), 200*h_ratio, 7, 150.0f),
						new RotationModifier(2.0f, 15.0f, -345.0f));
					
			IEntityModifier EntryModifier = new SequenceEntityModifier(new DelayModifier(i*2.5f),JumpModifier);
			
			waku.registerEntityModifier(EntryModifier);
			//文字スプライトを作成
			moji = new Text(20, 20, mika_font, waku.moji, 20,new TextOptions(HorizontalAlign.LEFT),
					getBaseActivity().getVertexBufferObjectManager());
			//文字スプライトを中央に配置
			moji.setPosition(
					waku.getWidth() / 2 - moji.getWidth() / 2, waku
							.getHeight() / 2
							- moji.getHeight() / 2);
			moji.setColor(color_num.get(i));

			//文字カードに文字スプライトを配置
			waku.attachChild(moji);
			//文字カードをゲームシーンに配置
			attachChild(waku);
		}

	}

	//ダブルタップ時のアニメーション作成
	private IEntityModifier doubleTapModifier(){
		// Moves the card 10 one way and back, then 10 the other way and back, twice: 0.8 s in all,
		// ending where it started.
		float m_margin = 10;
		IEntityModifier UpModifier = new SequenceEntityModifier(new MoveByModifier(0.1f,0f,m_margin),
				new MoveByModifier(0.1f,0f,-m_margin));
		IEntityModifier DownModifier = new SequenceEntityModifier(new MoveByModifier(0.1f,0f,-m_margin),
				new MoveByModifier(0.1f,0f,m_margin));
		return new LoopEntityModifier(new SequenceEntityModifier(UpModifier,DownModifier),2);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {

		// Only a Back key press is handled; other keys and key releases return false.
		boolean handled = false;

		if(e.getAction()== KeyEvent.ACTION_DOWN){
			switch (e.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				BackToMainwithToast();
				handled = true;
				break;
			}
		}
		return handled;
	}

	//戻るボタン押下時の処理
	private boolean BackToMainwithToast(){

		// The first press shows a toast and records the time. A second press within 2.5 s stops
		// the music and returns to the start screen; a later press starts over with a new toast.
		boolean exited = false;

		if(System.currentTimeMillis() - back_tap_time > 2500){
			getBaseActivity().gameToast(getBaseActivity().getString(R.string.BackStart_msg));
			back_tap_time = System.currentTimeMillis();
			exited = false;
		}
		else{
			getBaseActivity().gameToastCancel();
			getBaseActivity().setMusic(null);
			//BGMを停止
			bgm_Music.stop();
			bgm_Music = null;
			getBaseActivity().backToInitial();
			exited = true;
		}
		return exited;
	}

}
