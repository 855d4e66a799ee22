package versioning;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class VersionSummary {
  /**
   * Entries are written as "name/version" with one space between them and none at the end. For
   * example {a/1, b/2} gives "a/1 b/2", in the set's iteration order. An empty set gives "".
   */
  public static String joinVersions(Set<LibraryVersion> set) {
    StringBuilder sb = new StringBuilder();
    Iterator iter = set.iterator();
    while (iter.hasNext()) {
      LibraryVersion libraryVersion = (LibraryVersion) iter.next();
      sb.append(libraryVersion.libraryName);
      sb.append('/');
      sb.append(libraryVersion.version);
      if (iter.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  public final String summary;
  public final ValueHolder store;

  public VersionSummary(Set<LibraryVersion> set, ValueHolder valueHolder) {
    this.summary = joinVersions(set);
    this.store = valueHolder;
  }

  @SuppressWarnings("unchecked")
  public final String getSummary() {
    Set<LibraryVersion> set;
    String str = this.summary;
    ValueHolder valueHolder = this.store;
    // The held set is also the lock, so writers must synchronize on that same set instance.
    synchronized ((HashSet<LibraryVersion>) valueHolder.value) {
      set = Collections.unmodifiableSet((HashSet<LibraryVersion>) valueHolder.value);
    }
    // With no extra entries the fixed summary is returned as is, without a trailing space.
    if (set.isEmpty()) {
      return str;
    }
    StringBuilder sb2 = new StringBuilder();
    sb2.append(str);
    sb2.append(' ');
    ValueHolder valueHolder2 = this.store;
    synchronized ((HashSet<LibraryVersion>) valueHolder2.value) {
      set = new HashSet<>((HashSet<LibraryVersion>) valueHolder2.value);
    }
    sb2.append(joinVersions(set));
    return sb2.toString();
  }
}
