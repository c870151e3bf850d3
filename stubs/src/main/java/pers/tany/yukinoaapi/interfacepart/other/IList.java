/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.other;

import java.util.ArrayList;
import java.util.List;

public interface IList {
    /** A new list with every occurrence of target replaced in each line. */
    static List<String> listReplace(List<String> list, String target, String replacement) {
        List<String> replaced = new ArrayList<>();
        for (String line : list) {
            replaced.add(line.replace(target, replacement));
        }
        return replaced;
    }
}
