package obtevia;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int send_via = 2131755177;
        public static final int title_rating_pref = 2131755179;
        public static final int title_rating_suf = 2131755180;
        public static final int cancel = 2131755038;
        public static final int whould_you_like_to_rate_app = 2131755181;
        public static final int send_feedback = 2131755175;
        public static final int rate = 2131755166;
        public static final int send_feedback_title = 2131755176;
    }

    public static final class layout {
        private layout() {}

        public static final int developer_dlg = 2131558450;
        public static final int rate_dialog = 2131558511;
    }

    public static final class id {
        private id() {}

        public static final int ratingBar = 2131362111;
        public static final int btnSend = 2131361888;
        public static final int btnRate = 2131361887;
        public static final int tvTitle = 2131362232;
        public static final int btnCancel = 2131361885;
    }

    public static final class drawable {
        private drawable() {}

        public static final int user_rating_stars = 2131230991;
        public static final int ic_star_filled = 2131230953;
        public static final int ic_star_unfilled = 2131230954;
    }

    public static final class style {
        private style() {}

        public static final int myRatingBar = 2131821232;
        public static final int TextSmallMedium = 2131820931;
    }

    public static final class dimen {
        private dimen() {}

        public static final int text_size_small_medium = 2131165510;
    }
}
