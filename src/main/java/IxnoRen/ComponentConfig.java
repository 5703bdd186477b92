package IxnoRen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The config call shared by the components' engines: "Name" reads a setting through its getter
 * (getName or isName), or its field where it has no getter; "Name=Value" sets it through its setter
 * and returns "".
 */
final class ComponentConfig
{
  private ComponentConfig() {}

  static String apply(Object engine, String spec) throws ComponentException
  {
    int eq = spec.indexOf('=');
    String name = (eq < 0 ? spec : spec.substring(0, eq)).trim();
    try
    {
      for (Method m : engine.getClass().getMethods())
      {
        if (eq < 0 && m.getParameterCount() == 0 && (m.getName().equalsIgnoreCase("get" + name) || m.getName().equalsIgnoreCase("is" + name)))
        {
          Object value = m.invoke(engine);
          return value == null ? "" : String.valueOf(value);
        }
        if (eq >= 0 && m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + name))
        {
          String text = spec.substring(eq + 1);
          Class<?> type = m.getParameterTypes()[0];
          Object value = text;
          if (type == int.class) {
            value = Integer.parseInt(text.trim());
          } else if (type == long.class) {
            value = Long.parseLong(text.trim());
          } else if (type == boolean.class) {
            value = Boolean.parseBoolean(text.trim());
          } else if (type != String.class) {
            continue;
          }
          m.invoke(engine, value);
          return "";
        }
      }
      for (Field f : eq < 0 ? engine.getClass().getDeclaredFields() : new Field[0])
      {
        if (f.getName().equalsIgnoreCase(name))
        {
          f.setAccessible(true);
          Object value = f.get(engine);
          return value == null ? "" : String.valueOf(value);
        }
      }
    }
    catch (ReflectiveOperationException | RuntimeException e)
    {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      throw new ComponentException(cause.getMessage(), cause);
    }
    throw new ComponentException("Unknown setting: " + name);
  }

  /**
   * The archive engines' form: an ArchiveException from a setter comes through as it is, any other
   * config error becomes ArchiveException 101.
   */
  static String applyArchive(Object engine, String spec) throws ArchiveException
  {
    try
    {
      return apply(engine, spec);
    }
    catch (ComponentException e)
    {
      if (e.getCause() instanceof ArchiveException)
      {
        throw (ArchiveException) e.getCause();
      }
      ArchiveException ex = new ArchiveException(101, e.getMessage());
      ex.initCause(e);
      throw ex;
    }
  }
}
