/*
 * Guava predicate that is true when the given object, cast to String, appears in the held list of
 * names.
 */
package uaf.asm.client;

import com.google.common.base.Predicate;

import java.util.List;

public final class ContainsPredicate
  implements Predicate
{
  public final List names;

  public ContainsPredicate(List names)
  {
    this.names = names;
  }

  @Override
  public final boolean apply(Object obj)
  {
    String name = (String) obj;
    return this.names.contains(name);
  }
}
