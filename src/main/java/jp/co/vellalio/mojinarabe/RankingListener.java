package jp.co.vellalio.mojinarabe;

import java.util.EventListener;

/**
 * ランキング取得の完了を通知するためのリスナーインターフェース。
 *
 */
public interface RankingListener extends EventListener {
  /**
   * ランキングの取得が完了すると呼び出されます。
   * <br>ユーザー処理のインターフェースで実装してください。
   */
  void getFinished();
  
  /**
   * ランキング取得のエラーを通知します。 
   */
  void getError();

}
