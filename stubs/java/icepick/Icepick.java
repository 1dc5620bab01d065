// Stand-in for Icepick 2's Icepick: finds the `<class>$$Icicle` helper of a target's class (or of
// its nearest superclass that has one) and lets it save or restore the target's state.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Icepick {

  private static final Map<Class<?>, StateHelper<Bundle>> HELPERS = new HashMap<Class<?>, StateHelper<Bundle>>();

  public static void saveInstanceState(Object target, Bundle state) {
    helper(target.getClass()).saveInstanceState(target, state);
  }

  public static void restoreInstanceState(Object target, Bundle state) {
    helper(target.getClass()).restoreInstanceState(target, state);
  }

  @SuppressWarnings("unchecked")
  private static synchronized StateHelper<Bundle> helper(Class<?> cls) {
    StateHelper<Bundle> helper = HELPERS.get(cls);
    if (helper == null) {
      try {
        helper = (StateHelper<Bundle>) Class.forName(cls.getName() + "$$Icicle", true, cls.getClassLoader())
            .getDeclaredConstructor().newInstance();
      } catch (ClassNotFoundException e) {
        helper = cls.getSuperclass() == null ? (StateHelper<Bundle>) StateHelper.NO_OP : helper(cls.getSuperclass());
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
      HELPERS.put(cls, helper);
    }
    return helper;
  }
}
