package library.mlibrary.view.notification;

/**
 * How long a notification takes to come in (and to go out) and how long it stays, in ms.
 */
public class Configuration {
    final long animDuration;
    final long displayDuration;

    private Configuration(Builder builder) {
        animDuration = builder.animDuration;
        displayDuration = builder.displayDuration;
    }

    public static class Builder {
        private long animDuration = 500;
        private long displayDuration = 1500;

        public Builder setAnimDuration(long ms) {
            animDuration = ms;
            return this;
        }

        public Builder setDispalyDuration(long ms) {
            displayDuration = ms;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
