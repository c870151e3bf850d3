/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.other;

public interface IString {
    /** Turns each & that starts a colour or format code into §. */
    static String color(String text) {
        return text == null ? null : text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
