/*
 * Checks that three adapters share one settings pattern and forward listener events. A bare name
 * returns the current value. A "Name=value" string stores the value and returns an empty string.
 * An unknown name throws an unchecked exception that wraps the checked one. Each listener is a
 * dynamic proxy that records method names, so each test can see which callbacks reached it without
 * implementing the interface.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AdaptersTest
{
  /** A listener of the given type that records the names of the events it gets. */
  static <T> T recorder(Class<T> type, List<String> seen)
  {
    // The handler returns null for every call, so the proxy only suits listener methods returning
    // void or an object type; a primitive return would fail when unboxed.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> { seen.add(method.getName()); return null; }));
  }

  @Test
  void zipWriterAdapter()
  {
    List<String> seen = new ArrayList<>();
    ZipWriterAdapter zip = new ZipWriterAdapter(recorder(ZipListener.class, seen));
    assertEquals("SHA256", zip.decode("HashAlgorithm"));
    // The value is stored with mixed-case "CompressionLevel" and read back with
    // "compressionlevel", so name lookup ignores case.
    assertEquals("", zip.decode("CompressionLevel=6"));
    assertEquals("6", zip.decode("compressionlevel"));
    UncheckedArchiveException unknown = assertThrows(UncheckedArchiveException.class, () -> zip.decode("NoSuchSetting"));
    assertTrue(unknown.getCause() instanceof ArchiveException);
    zip.onLog("12");
    // Only "onLog" is recorded, so neither the constructor nor any decode call fires a listener
    // event.
    assertEquals(List.of("onLog"), seen);
  }

  @Test
  void archiveHandlerAdapter()
  {
    List<String> seen = new ArrayList<>();
    ArchiveHandlerAdapter handler = new ArchiveHandlerAdapter(recorder(ArchiveListener.class, seen));
    assertEquals("4", handler.translate("Mode"));
    assertEquals("", handler.translate("ArchiveFile=a.zip"));
    assertEquals("a.zip", handler.translate("ArchiveFile"));
    // The unknown name also carries a value, so an assignment to an unknown name is refused just
    // as a bare lookup is.
    UncheckedArchiveException e = assertThrows(UncheckedArchiveException.class, () -> handler.translate("Nope=1"));
    assertTrue(e.getCause() instanceof ArchiveException);
    handler.onAction(3);
    assertEquals(List.of("onAction"), seen);
  }

  @Test
  void secureMessageComponent()
  {
    List<String> seen = new ArrayList<>();
    SecureMessageComponent smime = new SecureMessageComponent(recorder(SecureMessageListener.class, seen));
    assertEquals("3DES", smime.getProperty("EncryptionAlgorithm"));
    assertEquals("", smime.getProperty("Subject=Hello"));
    assertEquals("Hello", smime.getProperty("Subject"));
    ComponentRuntimeException e = assertThrows(ComponentRuntimeException.class, () -> smime.getProperty("Nope"));
    // This adapter uses a different exception pair from the other two, but the wrapping rule is
    // the same.
    assertTrue(e.getCause() instanceof ComponentException);
    smime.onMessage("hi");
    assertEquals(List.of("onMessage"), seen);
  }
}
