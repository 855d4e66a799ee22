/*
 * Immutable value pairing a library name with a version string that must be non-null; equality,
 * hashing and printing all use both fields, and the constructor throws NullPointerException for a
 * null version but does not check the name.
 */
package versioning;

public final class LibraryVersion {
  public final String libraryName;
  public final String version;

  public LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    if (version != null) {
      this.version = version;
    } else {
      throw new NullPointerException("Null version");
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof LibraryVersion) {
      LibraryVersion libraryVersion = (LibraryVersion) obj;
      if (this.libraryName.equals(libraryVersion.libraryName)
          && this.version.equals(libraryVersion.version)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes the name's hash by XOR and multiply with 1000003 before folding in the version's hash,
    // so swapping name and version usually changes the result.
    return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
  }

  @Override
  public final String toString() {
    return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
  }
}
