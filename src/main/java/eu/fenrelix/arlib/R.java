package eu.fenrelix.arlib;

public final class R
{
    public static final class drawable
    {
        public static final int ic_launcher = 2130837725;
    }

    public static final class string
    {
        public static final int app_name = 2131165357;
    }

    public static final class style
    {
        public static final int AppBaseTheme = 2131361796;
        public static final int AppTheme = 2131361922;
    }
}
