/*
 * Loads the question table from the asset datalist.csv, whose first line names the columns and
 * whose later lines hold one question each. It also keeps a per-image score in the "PointManage"
 * preferences file. Rows are matched by the value in their "png" column: getKeyDataformPngKey
 * reads one cell, getTotalScore sums the stored scores over all rows, and getSortedPNGlistByPoint
 * picks the lowest-scored image names for a round. The asset is read once, in the constructor.
 */
package jp.co.vellalio.mojinarabe;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QuestionManager {

	Context context;
	private static final String PREF_KEY = "PointManage";

	/**
	 * One raw CSV row per entry, in file order, with the header excluded; null if reading the
	 * asset failed.
	 */
	private ArrayList<String> Datalines;//リソース内の問題たち
	/**
	 * Header row whose comma-separated names give each column's index; null after a read failure.
	 */
	private String Keyline = "";//リソース内の問題データのキー部分
	private SharedPreferences pref;

	public QuestionManager(Context _context) {
		context = _context;
		ReadFromResorce();//リソースを読み込む
		pref = context.getSharedPreferences(
				PREF_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * An IOException from open, read or close sets both Keyline and Datalines to null, which
	 * getKeyDataformPngKey checks before use.
	 */
	private void ReadFromResorce() {//リソースを読み込む
		Datalines = new ArrayList<String>();
		Datalines.clear();
		BufferedReader br = null;
		try {
			InputStream is = context.getResources().getAssets().open("datalist.csv");
			// Stream を Reader に変換
			br = new BufferedReader(new InputStreamReader(is));
			// １行読み込む
			Keyline = br.readLine();
			// 全行読み込むまでループする
			String line ;
			while ((line = br.readLine()) != null) {
				Datalines.add(line);
			}
		} catch (IOException e) {
			Keyline = null;
			Datalines = null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
					Keyline = null;
					Datalines = null;
				}
			}
		}
	}
	/**
	 * Splits the header on every call and returns the index of the first exact, case-sensitive
	 * match. Example: header "png,answer" gives 0 for "png" and 1 for "answer".
	 */
	private int getKeyNumFromKeyName(String KeyName){//リソースのキーデータ文字列から、キー番号を取得する
		String[] Keys = Keyline.split(",");
		for(int i = 0; i < Keys.length;i++){
			if (Keys[i].equals(KeyName)) {//KeyNameと一致
				return i;
			}
		}
		return -1;//無かった場合
	}
	public String getKeyDataformPngKey(String KeyName,String PngName){//リソースからPng名をキーに指定キーのデータを取得する

		if (Datalines == null || Keyline == null) {
			return "";//データ無いときは何もしない
		}
		int Png_KeyNum = getKeyNumFromKeyName("png");//png名は必須
		if (Png_KeyNum == -1) {
			return "";//png名無いときは何もしない
		}
		int Target_KeyNum = getKeyNumFromKeyName(KeyName);//検索対象のキー
		if (Target_KeyNum == -1) {
			return "";//キーが無いときは何もしない
		}
		// Linear scan in which the first row whose png cell matches wins, so later rows with the
		// same png name are never returned. Example: header "png,answer" and row "cat.png,neko"
		// give "neko" for ("answer", "cat.png").
		for (int i = 0; i < Datalines.size(); i++) {//リソース内の問題分ループ
			String[] QuesData = Datalines.get(i).split(",");//カンマ区切りなので、カンマで分離
			//個別のリソースのバラバラデータを作成
			if (QuesData[Png_KeyNum].equals(PngName)) {//画像名が一致
				return QuesData[Target_KeyNum];//対象キーのデータを返す
			}
		}
		return "";//無かった時は何もしない
	}




	//プリファレンスを利用して保存する
	public void setPointPngName(String PngName,int points){
		// The png name itself is the key, so each image has one stored score that the next call
		// overwrites; commit writes synchronously on the calling thread.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PngName, points);
		editor.commit();
	}

	public int getPointPngName(String PngName){
		// An image that has never been scored reads as 0.
		return pref.getInt(PngName, 0);
	}

	public void resetScore(){
		SharedPreferences.Editor editor = pref.edit();
		// clear removes every key in the PointManage file, resetting the scores of all images at
		// once.
		editor.clear();
		editor.commit();
	}


	public int getTotalScore(){
		// Works on a copy of the rows; an image listed in several rows is counted once per row.
		ArrayList<String> buflines = new ArrayList<String>(Datalines);
		int TotalScore = 0;
		int Png_KeyNum = getKeyNumFromKeyName("png");//png名は必須

		for (int i = 0; i < buflines.size(); i++) {//リソース内の問題分ループ
			String[] QuesData = buflines.get(i).split(",");//カンマ区切りなので、カンマで分離
			//個別のリソースのバラバラデータを作成
			String PngName = QuesData[Png_KeyNum];
			int Point = getPointPngName(PngName);
			TotalScore = TotalScore + Point;
		}
		return TotalScore;
	}




	/**
	 * Pairs a raw CSV row with its stored score so that rows can be sorted by score.
	 */
	class PointQues{
		private int point;
		private String QuesData;
		public PointQues(int _point,String _QuesData) {
			point = _point;
			QuesData = _QuesData;
		}
		public String getQuesData(){
			return QuesData;
		}
		public int getPoint(){
			return point;
		}
	}
	/**
	 * Returns null, not an empty list, when the table has fewer rows than ques_count.
	 */
	public ArrayList<String> getSortedPNGlistByPoint(int ques_count){
		ArrayList<String> buflines = null;
		int Png_KeyNum;
		if (Datalines.size() < ques_count) {//問題数が少ないとき
			//何もしないでnullで返す
		} else {
			buflines = new ArrayList<String>(Datalines);
			// Shuffling first and then using Collections.sort, which is stable, leaves images with
			// equal scores in random order, so ties are broken differently each round.
			Collections.shuffle(buflines);//問題をシャッフル
			ArrayList<PointQues> PointQuesArray = new ArrayList<PointQues>();
			Png_KeyNum = getKeyNumFromKeyName("png");//png名は必須
			for (int i = 0; i < buflines.size(); i++) {//リソース内の問題分ループ
				String[] QuesData = buflines.get(i).split(",");//カンマ区切りなので、カンマで分離
				//個別のリソースのバラバラデータを作成
				String PngName = QuesData[Png_KeyNum];
				int Point = getPointPngName(PngName);
				PointQues pq = new PointQues(Point, buflines.get(i));
				PointQuesArray.add(pq);
			}
			Collections.sort(PointQuesArray, new QuesDataComparator());//問題を点数の低い順にソート
			// The shuffled row list is reused to hold the resulting png names.
			buflines.clear();
			// Example: with scores a=2, b=0, c=1 and ques_count 2, the result is [b, c].
			for (int i = 0; i < ques_count; i++) {//ソート後上から指定最大数分取得
				String[] QuesData =PointQuesArray.get(i).getQuesData().split(",");//カンマ区切りなので、カンマで分離
				buflines.add(QuesData[Png_KeyNum]);
			}
		}
		return buflines;
	}

	/**
	 * Orders by ascending score, returning only -1, 0 or 1.
	 */
	class QuesDataComparator implements Comparator<PointQues> {//ソートのクラス
		@Override
		public int compare(PointQues p1, PointQues p2) {
			int returnInt = 0;
			if (p1.getPoint() - p2.getPoint() > 0) {
				returnInt = 1;
			} else if (p1.getPoint() - p2.getPoint() < 0) {
				returnInt = -1;
			} else {
				returnInt = 0;
			}
			return returnInt;
		}
	}






}
