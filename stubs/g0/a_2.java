// Stand-in for the app's renamed notification style; kind 1, the only one used, is the decorated
// custom-view style that x.n_2 applies.
package g0;

public class a_2 {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }
}
