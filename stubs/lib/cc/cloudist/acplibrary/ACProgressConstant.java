// Stand-in for the ACProgressLite library's constants, which no package registry reached here serves.
package cc.cloudist.acplibrary;

public class ACProgressConstant {
    public static final int DIRECT_CLOCKWISE = 0;
}
