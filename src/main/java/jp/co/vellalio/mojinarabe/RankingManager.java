/*
 * On construction, sends this device's id, total score from QuestionManager and nickname to the
 * ranking server on a background thread. It then parses the reply into the caller's own rank, the
 * member count and a list of ranked entries. Success or failure is reported through the
 * RankingListener, and Ready_flag turns true only on success. The rank getters read the parsed
 * list and are meant to be called after getFinished.
 */
package jp.co.vellalio.mojinarabe;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RankingManager {
	/**
	 * Set from the reply line that has exactly two fields; stays 0 if no such line arrives.
	 */
	public int MyRank = 0;//自分のランク
	public int TotalMem = 0;//登録者数
	QuestionManager qm = null;

	private RankingListener listener = null;//イベントリスナ用の変数
	private SettingManager sm;

	public boolean Ready_flag = false;//ランク一覧取得準備完了フラグ true = 準備完了

	private Context context;

	private ArrayList<RankPerson> RankPersons;

	public RankingManager(Context _context, RankingListener _listener) {
		Ready_flag  = false;
		RankPersons = new ArrayList<RankPerson>();
		RankPersons.clear();
		sm = new SettingManager(_context);
		qm = new QuestionManager(_context);
		context = _context;
		setListener(_listener);
		// Runs after setListener, so the request thread cannot finish before there is a listener
		// to notify.
		setserver(sm.getUUID(), qm.getTotalScore(), sm.getNickname());
	}

	public void setserver(final String UUID, final int score, final String name){
		new Thread(new Runnable() {//別スレッドに切り替える
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection http = null;
				BufferedReader reader = null;
				String E_Msg = "";
				try {
					// Parameters are positional and joined by "&" without names: id, then score,
					// then the nickname. Only the nickname is URL-encoded as UTF-8, so spaces and
					// non-ASCII text survive; the id and score go in as they are.
					String ad = context.getString(R.string.url_ranking) + "?" +UUID + "&" + String.valueOf(score) + "&" + URLEncoder.encode(name, "utf-8");
					//URLのインスタンスを生成
					url = new URL(ad);
					http = (HttpURLConnection) url.openConnection();
					// Both the connect and each read are limited to five seconds; a timeout throws
					// and takes the error path.
					http.setConnectTimeout(5000);
					http.setReadTimeout(5000);
					http.setRequestMethod("GET");
					http.connect();
					reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						String[] line_sp = line.split(",");
						// A line with 2 fields holds the caller's rank and the member count, a
						// line with 5 fields is a ranked entry, and a line of any other shape is
						// skipped.
						if (line_sp.length == 2) {
							MyRank = Integer.parseInt(line_sp[0]);
							TotalMem = Integer.parseInt(line_sp[1]);
						} else if(line_sp.length == 5) {
							RankPerson rp = new RankPerson(line);
							RankPersons.add(rp);
						}
					}
				} catch (Exception e) {
					// Any failure lands here, including a malformed number in a reply line.
					// Entries added before the failure stay in RankPersons, but Ready_flag stays
					// false.
					E_Msg = "error";
				} finally {
					// Closed whether the lines were read or an exception broke off.
					try {
						if (reader != null) reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (http != null) http.disconnect();
				}
				// Both callbacks run on this worker thread, not on the thread that created the
				// manager.
				if (!E_Msg.equals("")) {//エラーがあれば
					if (listener != null) {
						listener.getError();
					}
					return;
				}
				Ready_flag = true;
				if (listener != null) {
					listener.getFinished();
				}
			}
		}).start();




	}



	/**
	 * リスナを登録します。
	 * @param listener
	 */
	public void setListener(RankingListener listener) {
		this.listener = listener;
	}

	/**
	 * リスナを削除します。
	 */
	public void removeListener() {
		listener = null;
	}


	/**
	 * One ranked entry parsed from a five-field line: rank, id, score, URL-decoded name and time.
	 */
	class RankPerson {
		public int rank = 0;
		public String uuid = "";
		public int score = 0;
		public String name = "";
		public long time = 0;
		public RankPerson(String line) {
			String[] line_sp = line.split(",");
			rank = Integer.parseInt(line_sp[0]);
			uuid = line_sp[1];
			score = Integer.parseInt(line_sp[2]);
			try {
				name = URLDecoder.decode(line_sp[3], "utf-8");
			} catch (UnsupportedEncodingException e) {
				name = "";
			}
			time = Long.parseLong(line_sp[4]);//時刻は未使用
		}
	}

	/**
	 * num is 1-based in reply order, so num 1 reads the first entry; a num beyond the list size
	 * throws IndexOutOfBoundsException.
	 */
	public String getNameRank(int num){
		return RankPersons.get(num-1).name;
	}
	public int getScoreRank(int num){
		return RankPersons.get(num-1).score;
	}
	public int getJuniRank(int num){
		return RankPersons.get(num-1).rank;
	}
}
