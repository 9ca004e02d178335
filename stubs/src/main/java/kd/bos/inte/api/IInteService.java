/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.inte.api;

import java.util.List;

public interface IInteService {
    default List<EnabledLang> getMultiLangEnabledLang() { /*STUB*/ throw new UnsupportedOperationException(); }
}
