package androidx.test.core.ktx;

public final class R {

    public static final class id {
        public static final int view_tree_lifecycle_owner = 2131296812;

        private id() {
        }
    }

    public static final class style {
        public static final int WhiteBackgroundDialogTheme = 2131886816;
        public static final int WhiteBackgroundTheme = 2131886817;

        private style() {
        }
    }

    private R() {
    }
}
