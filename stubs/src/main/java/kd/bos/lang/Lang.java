/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.lang;


public enum Lang {
    zh_CN, zh_TW, en_US;

}
