/* Stand-in for the ZBar library's native part (libiconv.so), which ZBarScanActivity loads with
 * System.loadLibrary("iconv"): it holds nothing, as the decoding is done by the Java stand-in of
 * net.sourceforge.zbar (stubs/java), and lets the JVM load a library of that name. The build
 * compiles it with gcc into target/native, which the tests have on java.library.path. */
