/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.inte.api;


public class EnabledLang {
    public EnabledLang() { }
    public String getName() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getNumber() { /*STUB*/ throw new UnsupportedOperationException(); }
    public boolean isDefault;
}
