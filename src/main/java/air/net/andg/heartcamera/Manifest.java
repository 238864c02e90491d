package air.net.andg.heartcamera;

/**
 * 標準外のマニフェスト設定を保持
 */
public final class Manifest {

    /**
     * 標準外のパーミッション
     */
    public static final class permission {

        /**
         * プッシュ通知プロバイダからのメッセージ受信許可
         */
        public static final String C2D_MESSAGE = "air.net.andg.heartcamera.permission.C2D_MESSAGE";

    }
    
}
