package jp.co.vellalio.mojinarabe;

import java.util.EventListener;

/**
 * ファイルのダウンロード完了を通知するためのリスナーインターフェース。
 */
public interface DownloadListener extends EventListener {
	/**
	 * ダウンロードが終わると呼び出されます。flag は成功したかどうか。
	 */
	void finDownload(boolean flag, String fileName);
}
