package az.myapps.mobilemagazine;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated permission name for receiving cloud-to-device messages, scoped to this
         * package.
         */
        public static final String C2D_MESSAGE="az.myapps.mobilemagazine.permission.C2D_MESSAGE";
    }
}
