package love.staven;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission names for this app, each prefixed by its package.
     */
    public static final class permission {
        public static final String MMOAUTH_CALLBACK="love.staven.permission.MMOAUTH_CALLBACK";
        public static final String MM_MESSAGE="love.staven.permission.MM_MESSAGE";
    }
}
