/*
 * Builds the title screen: a background, five framed letters that jump in one after another, start
 * and ranking buttons with text labels, setting and YouTube icon buttons, and looping title music.
 * The constructor first derives CAMERA_HEIGHT and h_ratio from the display, then init lays
 * everything out with vertical positions scaled by h_ratio, and plays bgm_Music, which
 * prepareSoundAndMusic must already have created. onClick routes each button by tag: start,
 * ranking and setting stop the music, release textures, create and append the next scene, fade out
 * every child except the background, and switch scenes from a Timer after 800 ms. The back key
 * goes through a press-twice-to-exit check.
 */
package jp.co.vellalio.mojinarabe;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;

public class TitleScene extends KeyListenScene implements
ButtonSprite.OnClickListener{
	/**
	 * Tag values set on the buttons in init and matched in onClick.
	 */
	private final static int TITLE_START = 1;
	private final static int TITLE_RANKING = 2;
	private final static int TITLE_SETTING = 3;
	private final static int TITLE_YOUTUBE = 4;
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long back_tap_time = 0;
	private Sprite bg;
	private Font mika_font;
	private Music bgm_Music;
	private ArrayList<MojiSprite> MojiSpriteArray = new ArrayList<MojiSprite>();
	private int z_value = 0;
	/**
	 * These five arrays are indexed together by the letter loop in init, so each must hold exactly
	 * five entries.
	 */
	private String[] chars = {"も","じ","な","ら","べ"};//文字
	private Color[] moji_colors = {Color.RED,Color.YELLOW,Color.PINK,Color.GREEN,Color.CYAN};//各文字の色
	private float[] rotate_list = {-10f,10f,-10f,10f,-10f};//各文字の角度
	private float[] x_list = {70f,200f,330f,460f,590f};//各文字のx座標
	private float[] y_list = {35f,45f,35f,45f,35f};//各文字のy座標
	
	private final int CAMERA_WIDTH = 800;
	private final int CAMERA_BASE_HEIGHT = 480;//基準の解像度
	/**
	 * Set in get_h_ratio from the display's aspect ratio, with the width fixed at 800.
	 */
	private int CAMERA_HEIGHT;//画面の解像度に応じたカメラの解像度
	
	private float h_ratio;//x_list,y_listの計算に使用するためのサイズ調整 比率
	
	private SettingManager sm;
	public TitleScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		//このクラス内での解像度を求める
		h_ratio = get_h_ratio();
		this.init();
	}

	private float get_h_ratio(){
		int _c_wid,_c_hei;
	    Display disp = this.getBaseActivity().getWindowManager().getDefaultDisplay();
	    Point sizeP = new Point();
	    disp.getSize(sizeP);
	    _c_wid = sizeP.x;
	    _c_hei = sizeP.y;

	    // Short side over long side gives the same height in either orientation; for a 1920x1080
	    // display, CAMERA_HEIGHT = 1080*800/1920 = 450 and the ratio is 450/480 = 0.9375.
	    if(_c_wid > _c_hei){
	    	CAMERA_HEIGHT = (_c_hei * CAMERA_WIDTH) / _c_wid;
	    }else{
	    	CAMERA_HEIGHT = (_c_wid * CAMERA_WIDTH) / _c_hei;
	    }
	    
	    return (float)CAMERA_HEIGHT/CAMERA_BASE_HEIGHT;
	}//get_h_ratio
	/**
	 * シーンの初期化を行う。
	 */
	@Override
	public void init(){
		//設定クラスを呼び出す
		sm = new SettingManager(getBaseActivity());
		
		getBaseActivity().SetAdViewCenterButtom();
		getBaseActivity().VisibleAdView();
		
		mika_font = getBaseActivity().getFont();
		
		
		//音楽をon/offする
		if(sm.getMusicSetting()){
			getBaseActivity().setMusic(bgm_Music);
			bgm_Music.play();
		}

		//背景画像を読み込む
		bg = getBaseActivity().getResourceUtil().getSprite(
				"back.jpg");
		bg.setPosition(0, 0);
		attachChild(bg);

		for (int i = 0; i < 5; i = i + 1) {
			//テクスチャを取得
			final MojiSprite waku = getBaseActivity().getResourceUtil().getMojiSprite(
					"waku.png");
			// Parked off screen at the top left so the letter stays hidden while its start delay
			// runs.
			waku.setPosition(-waku.getWidth(), -waku.getHeight());//初期配置
			//モーションのX,Y変数
			float ani_x,ani_y;

				// Start point of each letter's jump: i=0 and i=2 from the bottom-right corner, i=1
				// from bottom centre, i=3 from bottom-left, i=4 from top-left; each waits i
				// seconds, then moves in 2.5 s to x_list[i], y_list[i]*h_ratio.
				if (i == 0) {
					ani_x = CAMERA_WIDTH;
					ani_y = CAMERA_HEIGHT;
				} else if (i == 1) {
					ani_x = CAMERA_WIDTH / 2 - waku.getWidth() / 2;
					ani_y = CAMERA_HEIGHT;
				} else if (i == 2) {
					ani_x = CAMERA_WIDTH;
					ani_y = CAMERA_HEIGHT;
				} else if (i == 3) {
					ani_x = -waku.getWidth();
					ani_y = CAMERA_HEIGHT;
				} else {
					ani_x = -waku.getWidth();
					ani_y = -waku.getHeight();
				}

			//一秒ごとにずらす
			waku.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f*i),CommonFunction.MovewithJumpModifier(2.5f,ani_x,ani_y,x_list[i],y_list[i]*h_ratio,7,200f*h_ratio)));

			waku.moji = chars[i];

			//文字
			final Text moji = new Text(20, 20, this.mika_font,
					waku.moji, 20,
					new TextOptions(HorizontalAlign.CENTER), getBaseActivity()
					.getVertexBufferObjectManager());
			moji.setScale(1.1f);
			moji.setColor(moji_colors[i]);
			// Centres the label in the frame, then shifts it 10 px left.
			moji.setPosition(waku.getWidth() / 2 - moji.getWidth() / 2 - 10,
					waku.getHeight() / 2 - moji.getHeight() / 2);
			waku.attachChild(moji);
			waku.setRotation(rotate_list[i]);
			
			// Later letters get higher z indexes, 0 to 4, so each overlaps the one before it.
			waku.setZIndex(z_value);
			z_value++;
			
			attachChild(waku);
			MojiSpriteArray.add(waku);
			
			moji.dispose();
			waku.dispose();
		}//for

		System.gc();//文字画像を解放
		
		//ゲームスタートボタン
		final ButtonSprite btnStart = this.getButtonSpriteWithMoji("btn.png",
				"btn-p.png", getBaseActivity().getString(R.string.GameStart_msg) ,50);
		// Vertical position scales with the screen; with h_ratio 0.9375 the start button sits at y
		// = 215.6.
		this.placeToCenterX(btnStart, 230f*h_ratio);
		btnStart.setTag(TitleScene.TITLE_START);
		btnStart.setOnClickListener(this);// リスナー登録
		this.attachChild(btnStart);
		// 999999 is far above the letters' 0 to 4, placing the buttons over the letters.
		btnStart.setZIndex(999999);
		// Only registered areas reach onClick; onClick unregisters a button to ignore repeated
		// taps during a transition.
		this.registerTouchArea(btnStart);// タッチ領域登録

		//ランキングボタン
		final ButtonSprite btnRanking = this.getButtonSpriteWithMoji("btn.png",
				"btn-p.png", getBaseActivity().getString(R.string.Ranking_msg),50);
		this.placeToCenterX(btnRanking, 320f*h_ratio);
		btnRanking.setTag(TitleScene.TITLE_RANKING);
		btnRanking.setOnClickListener(this);// リスナー登録
		this.attachChild(btnRanking);
		btnRanking.setZIndex(999999);
		this.registerTouchArea(btnRanking);// タッチ領域登録

		//設定マーク
		final ButtonSprite btnSetting = this.getButtonSpriteWithMoji("setting.png",
				"setting-p.png", "",0);
		btnSetting.setPosition(50, 255f*h_ratio);
		btnSetting.setTag(TitleScene.TITLE_SETTING);
		btnSetting.setOnClickListener(this);// リスナー登録
		this.attachChild(btnSetting);
		btnSetting.setZIndex(999999);
		this.registerTouchArea(btnSetting);// タッチ領域登録

		//youtubeボタン
		final ButtonSprite btnYoutube = this.getButtonSpriteWithMoji("youtube.png",
				"youtube-p.png", "",0);
		// x is fixed in camera units while y scales with h_ratio, matching the setting button's
		// height.
		btnYoutube.setPosition(635, 255f*h_ratio);
		btnYoutube.setTag(TitleScene.TITLE_YOUTUBE);
		btnYoutube.setOnClickListener(this);// リスナー登録
		this.attachChild(btnYoutube);
		btnYoutube.setZIndex(999999);
		this.registerTouchArea(btnYoutube);// タッチ領域登録

	}//init
	
	/**
	 * 音声・音楽などの準備を行う。
	 *
	 */
	@Override
	public void prepareSoundAndMusic(){
		try {
			// If the asset fails to load, the exception is only printed and bgm_Music is not
			// assigned.
			bgm_Music = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "title_music.mp3");	
			bgm_Music.setLooping(true);
		}catch(final IOException e) {
			e.printStackTrace();
		}
	}
	  /**
	   * Loads the unpressed image once to measure it, packs both button images into one texture
	   * atlas, and returns a ButtonSprite whose label shifts while pressed.
	   */
	  private ButtonSprite getButtonSpriteWithMoji(final String unpressed, final String pressed, final String Msg,final int font_size) {
		    InputStream in_u = null;//ボタン画像(押されていないとき)
		    try {
		            in_u = this.getBaseActivity().getResources().getAssets().open("gfx/"+unpressed);
		            } catch(final IOException e) {
		                    e.printStackTrace();
		            }

		    //押されていないときの画像からbitmt取得
		    Bitmap bmp_orijinal = BitmapFactory.decodeStream(in_u);
		    try {
		            if(in_u != null) in_u.close();
		    } catch(final IOException e) {
		            e.printStackTrace();
		    }
		    
		    //ボタン画像用のテクスチャ作成
		    final BuildableBitmapTextureAtlas buttonTexture = new BuildableBitmapTextureAtlas(this.getBaseActivity().getTextureManager(), this.getTwoPowerSize(bmp_orijinal.getWidth()*2), this.getTwoPowerSize(bmp_orijinal.getHeight()));
		    final ITextureRegion buttonTextureUnpressed = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonTexture, this.getBaseActivity(), unpressed);
		    final ITextureRegion buttonTexturePressed = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonTexture, this.getBaseActivity(), pressed);

		    try {
	                    // Zero spacing and padding pack the two regions tightly inside the atlas
	                    // sized above.
	                    buttonTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
	                    buttonTexture.load();
		    } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
	                    Debug.e(e);
		    }
		    //Moji用
		    final Text moji = new Text(0, 0,this.mika_font, Msg, Msg.length(), new TextOptions(HorizontalAlign.CENTER), this.getBaseActivity().getVertexBufferObjectManager());
		    moji.setScale(0.5f);
		    moji.setColor(Color.BLACK);
		    
		    // Size is copied into finals here because the bitmap is recycled before the touch
		    // handler uses these values.
		    final float _width  = bmp_orijinal.getWidth();//画像幅
		    final float _height = bmp_orijinal.getHeight();//画像高さ
		    
		    //押した感じのあるボタンを作る。
		    final ButtonSprite buttonSprite = new ButtonSprite(0, 0, buttonTextureUnpressed, buttonTexturePressed, this.getBaseActivity().getVertexBufferObjectManager()) {
		            /**
		             * タッチに合わせて文字の位置をずらす。
		             */
		            @Override
		            public boolean onAreaTouched(final TouchEvent pTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		            	//タッチされたとき
		                 if(pTouchEvent.isActionDown()) {
		                	 	// On press the label moves 5 px right and 5 px down from its
		                	 	// resting spot to look pushed in.
		                	 	moji.setPosition((_width / 2 - moji.getWidth() / 2 - 10)+5, _height / 2 - moji.getHeight() / 2 +5);

		                	 
		                 }//if
		                 //タッチでうごいたとき
		                 if(pTouchEvent.isActionMove()) {
		             		// Dragging outside the button's local bounds puts the label back even
		             		// though the finger is still down.
		             		if(pTouchAreaLocalX > _width || pTouchAreaLocalY > _height || pTouchAreaLocalX < 0 || pTouchAreaLocalY < 0) {
		                	 		moji.setPosition(_width / 2 - moji.getWidth() / 2 - 10, _height / 2 - moji.getHeight() / 2);
		             		}//if
		                 }//if
		                 //タッチを離したとき
		                 if(pTouchEvent.isActionUp()) {
	                	 		moji.setPosition(_width / 2 - moji.getWidth() / 2 - 10, _height / 2 - moji.getHeight() / 2);
		                 }//if
		                 
		                 // The super call keeps ButtonSprite's own pressed state and click
		                 // dispatch working.
		                 return super.onAreaTouched(pTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		            }
		    };
		    //透過設定
		    buttonSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		    //文字をセットする
		    moji.setPosition(buttonSprite.getWidth() / 2 - moji.getWidth() / 2 - 10, buttonSprite.getHeight() / 2 - moji.getHeight() / 2);
		    // Only a non-empty label is attached as a child of the button.
		    if(!Msg.equals("")){
		    	buttonSprite.attachChild(moji);
		    }else{
		    	moji.detachSelf();
		    }
		    
		    // The bitmap was needed only for its size, so it is released once width and height are
		    // copied.
		    bmp_orijinal.recycle();
		    System.gc();
		    
            return buttonSprite;

    }
  /**
   * Returns the smallest power of two, at least 64, not below the truncated value plus one: 600
   * gives 601 and then 1024, 40 gives 64, and 512 gives 513 and then 1024.
   */
  private int getTwoPowerSize(final float value) {
          int size = (int)(value+1);
          int i = 64;

          while(i < size) {
                  i = i*2;
          }
          return i;
  }
  	
	/**
	 * ボタンが押されたとき
	 */
	@Override
	public void onClick(final ButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// Dispatches on the tag set in init; any other tag does nothing.
		switch(pButtonSprite.getTag()) {
		//ゲームスタート
		case TITLE_START:
			// Unregistered first so a second tap cannot start another transition.
			unregisterTouchArea(pButtonSprite);
			//BGM 終了
			getBaseActivity().setMusic(null);
			bgm_Music.stop();
			// Textures are reset before the next scene is constructed, letting it load its own
			// resources.
			ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
			 // run() calls setScene on the Timer's thread once the 800 ms delay ends, matching the
			 // 0.8 s fade.
			 class JumpToGameScene extends TimerTask {  
				 private KeyListenScene _game_scene;  
			            public void run() { 
				     	   getBaseActivity().getEngine().setScene(_game_scene);
			            }
			            public void setGameScene(KeyListenScene s){
			            	_game_scene = s;
			            }
			 }  
			 // The new scene is built and appended now but shown only when the timer fires.
			 final KeyListenScene game_scene = new GameScene(getBaseActivity());

			 getBaseActivity().appendScene(game_scene);
			 
			 Timer gamescene_timer = new Timer();  
			 JumpToGameScene task = new JumpToGameScene();  
			 //GameSceneのセット
			 task.setGameScene(game_scene);
			 gamescene_timer.schedule(task,800);
			// Everything except the background fades, and setFadeoutChildren also fades nested
			// entities such as letter labels and button text.
			for (int i = 0; i < this.getChildCount(); i++) {
				if (!this.getChildByIndex(i).equals(bg)) {
					//0.8秒かけてフェードアウト
					this.getChildByIndex(i).registerEntityModifier(
							new FadeOutModifier(0.8f));
					setFadeoutChildren(0.8f,this.getChildByIndex(i));
				}
			}
			break;
			
		//ランキングーを開く
		case TITLE_RANKING:
			unregisterTouchArea(pButtonSprite);
			//ランキング登録に許諾しているか
			if(!sm.getRankingSetting()){
			    // The dialog is created inside runOnUiThread because Android dialogs must be built
			    // on the UI thread.
			    getBaseActivity().runOnUiThread(new Runnable(){
			        @Override
			        public void run(){
			        	new AlertDialog.Builder(getBaseActivity())
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getBaseActivity().getString(R.string.RankingCautionTitle_msg))
						.setMessage(getBaseActivity().getString(R.string.RankingCaution_msg))
						.setPositiveButton(getBaseActivity().getString(R.string.Yes_btn_msg),
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								registerTouchArea(pButtonSprite);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog){
								registerTouchArea(pButtonSprite);
							}
						})
						.show();
			        }
			    });
				// Leaves onClick here, so with ranking off the music keeps playing and no scene
				// switch happens.
				break;
			}
			
		  //BGM 終了
		  getBaseActivity().setMusic(null);
		  bgm_Music.stop();
		  ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		  class JumpToRankingScene extends TimerTask {  
		        private KeyListenScene _ranking_scene;  
		        public void run() { 
		     	   getBaseActivity().getEngine().setScene(_ranking_scene);
		        }
		        public void setRankingScene(KeyListenScene s){
		        	_ranking_scene = s;
		        }
		  }
		  final KeyListenScene ranking_scene = new RankingScene(getBaseActivity());
	      getBaseActivity().appendScene(ranking_scene);
	      Timer rankingscene_timer = new Timer();  
	      JumpToRankingScene task2 = new JumpToRankingScene();
	      //RankingSceneのセット
	      task2.setRankingScene(ranking_scene);
	      rankingscene_timer.schedule(task2,800);
			for (int i = 0; i < this.getChildCount(); i++) {
				if (!this.getChildByIndex(i).equals(bg)) {
					//0.8秒かけてフェードアウト
					this.getChildByIndex(i).registerEntityModifier(
							new FadeOutModifier(0.8f));
					setFadeoutChildren(0.8f,this.getChildByIndex(i));
				}
			}
		  break;
		  
		//設定画面
		case TITLE_SETTING:
			unregisterTouchArea(pButtonSprite);
			  //BGM 終了
			  getBaseActivity().setMusic(null);
			  bgm_Music.stop();
			  // Only the settings transition also removes the temporary ad view.
			  getBaseActivity().RemoveTempAdView();
			  ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
  
			 class JumpToSettingScene extends TimerTask {  
			        private KeyListenScene _setting_scene;  
			        public void run() { 
			     	   getBaseActivity().getEngine().setScene(_setting_scene);
			        }
			        public void setSettingScene(KeyListenScene s){
			        	_setting_scene = s;
			        }
			  }
			  final KeyListenScene setting_scene = new SettingScene(getBaseActivity());
  
			  getBaseActivity().appendScene(setting_scene);
		      
			  Timer settingsence_timer = new Timer();  
			  JumpToSettingScene task3 = new JumpToSettingScene();
			  //SettingSceneのセット
			  task3.setSettingScene(setting_scene);
			  settingsence_timer.schedule(task3,800);
			for (int i = 0; i < this.getChildCount(); i++) {
				if (!this.getChildByIndex(i).equals(bg)) {
					//0.8秒かけてフェードアウト
					this.getChildByIndex(i).registerEntityModifier(
							new FadeOutModifier(0.8f));
					setFadeoutChildren(0.8f,this.getChildByIndex(i));
				}
			}
			  break;
			  
		//youtubeを開く
		case TITLE_YOUTUBE:
			// The YouTube button keeps its touch area and the music keeps playing, since the title
			// scene stays active.
			getBaseActivity().YoutubeIntent();
			break;
		default:
			break;
		}
	}//onClick
	//子どもをフェードアウト
	private void setFadeoutChildren(float dura,IEntity sp){

		// Walks the child tree depth first, giving each descendant its own fade of the same
		// duration.
		for(int i = 0; i < sp.getChildCount();i++){
			sp.getChildByIndex(i).registerEntityModifier(
					new FadeOutModifier(dura));
			setFadeoutChildren(dura,sp.getChildByIndex(i));
		}
		
	}
	//Toastを出し、続けて押されたらアプリを終了させる
	private boolean FinAppwithToast(){
		// With the toast shown at t=10000 ms, a press at 11500 is 1500 ms later, which is within
		// 2500, so it exits; a press at 13000 shows the toast again.
		if(System.currentTimeMillis() - back_tap_time > 2500){
			getBaseActivity().gameToast(getBaseActivity().getString(R.string.FinishApp_msg));
			back_tap_time = System.currentTimeMillis();
			// true marks the back press as consumed, so only the toast appears.
			return true;
		}else{
			getBaseActivity().gameToastCancel();
			//BGM 終了
			getBaseActivity().setMusic(null);
			bgm_Music.stop();
			// bgm_Music is cleared and false is returned, leaving the key event unconsumed.
			bgm_Music = null;
			//アプリ終了
			
			return false;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		
		// Only ACTION_DOWN of the back key is handled; every other key event returns false.
		switch(event.getAction()){
			case KeyEvent.ACTION_DOWN:
				switch(event.getKeyCode()){
					case KeyEvent.KEYCODE_BACK:
						result = FinAppwithToast();
						break;
				}// switch
		}// switch
		return result;
	}// dispatchKeyEvent
	
}
