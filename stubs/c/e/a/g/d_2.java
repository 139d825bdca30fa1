// Small stand-in for the OkGo library's OkLogger (obfuscated c.e.a.g.d), which no registry serves.
package c.e.a.g;

public class d_2 {
    public static boolean enabled = true;

    /** logging switch */
    public static void b(boolean enable) { enabled = enable; }
}
