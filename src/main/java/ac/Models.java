package ac;

/**
 * Models shared with the consent server.
 */
public final class Models {
    private Models() {
    }

    public static final class Consent {
        private Consent() {
        }

        /**
         * How the user answered when it was not a plain choice.
         */
        public enum EnumConsentType {
            CONTINUE_WITHOUT_ACCEPTING
        }
    }
}
