/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.inte.api;

import java.util.List;

public interface IInteService {
    List<EnabledLang> getMultiLangEnabledLang();
}
