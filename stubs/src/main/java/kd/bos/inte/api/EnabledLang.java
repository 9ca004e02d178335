/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.inte.api;

public class EnabledLang {
    public boolean isDefault;
    private final String number;
    private final String name;

    public EnabledLang(String number, String name, boolean isDefault) {
        this.number = number;
        this.name = name;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
