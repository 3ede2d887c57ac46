// Stand-in for the rate dialog library's button listener (shrunk name f).
package a.a.a;

public interface f {
    // which is the DialogInterface button id of the pressed button.
    void a(int which);
}
