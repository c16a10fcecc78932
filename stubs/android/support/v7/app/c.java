// Stand-in for the support library's shrunk activity base class, which is served only under its
// real name. The app's activities extend it; here it is a plain Activity.
package android.support.v7.app;

public class c extends android.app.Activity {
}
