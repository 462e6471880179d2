package ac;

/**
 * Replies of the consent server's API.
 */
public final class Api {
    private Api() {
    }

    /**
     * Answer to the hello call: the hash of the notice currently served for the app key.
     */
    public static final class HelloReply {
        private String cmpHash = "";

        public String getCmpHash() {
            return cmpHash;
        }
    }
}
