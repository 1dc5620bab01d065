// Stand-in for Icepick 2's StateHelper: saves and restores a target's fields; the code ships the
// generated `$$Icicle` helpers.
package icepick;

public interface StateHelper<T> {

  StateHelper<?> NO_OP = new StateHelper<Object>() {
    @Override
    public Object restoreInstanceState(Object target, Object state) {
      return state;
    }

    @Override
    public Object saveInstanceState(Object target, Object state) {
      return state;
    }
  };

  T restoreInstanceState(Object target, T state);

  T saveInstanceState(Object target, T state);
}
