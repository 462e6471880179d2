package ac;

/**
 * Errors of the consent server.
 */
public final class AcError {
    private AcError() {
    }

    /**
     * The server's answer to a save: equal to the default instance when nothing went wrong.
     */
    public static final class ErrorResponse {
        private static final ErrorResponse DEFAULT_INSTANCE = new ErrorResponse();

        private String description = "";

        public static ErrorResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public String getDescription() {
            return description == null ? "" : description;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ErrorResponse && getDescription().equals(((ErrorResponse) o).getDescription());
        }

        @Override
        public int hashCode() {
            return getDescription().hashCode();
        }
    }
}
