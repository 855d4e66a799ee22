/*
 * Builds a space-separated list of name/version pairs: a fixed part is joined once at
 * construction, and getSummary appends whatever entries the holder's shared HashSet contains at
 * call time.
 */
package versioning;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class VersionSummary {
  /**
   * Pairs are separated by single spaces with none trailing; e.g. a/1 and b/2 give "a/1 b/2", and
   * an empty set gives an empty string.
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
    // Locks on the set object itself; the store must hold the HashSet form or this cast fails.
    synchronized ((HashSet<LibraryVersion>) this.store.value) {
      set = Collections.unmodifiableSet((HashSet<LibraryVersion>) this.store.value);
    }
    // With no extra entries the fixed summary is returned without a trailing space.
    if (set.isEmpty()) {
      return this.summary;
    }
    StringBuilder sb = new StringBuilder();
    sb.append(this.summary);
    sb.append(' ');
    // A copy is taken under the lock, so joining iterates a private snapshot.
    synchronized ((HashSet<LibraryVersion>) this.store.value) {
      set = new HashSet<>((HashSet<LibraryVersion>) this.store.value);
    }
    sb.append(joinVersions(set));
    return sb.toString();
  }
}
