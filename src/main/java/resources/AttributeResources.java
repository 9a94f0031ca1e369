package resources;

/** Ids of the attr resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class AttributeResources {
    public static final int dividerThickness = 0x7f040008;
}
