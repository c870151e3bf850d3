/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.other;

public interface IDouble {
    /** "150%" (or "150") gives 1.5. */
    static double percentageNumber(String percentage) {
        return Double.parseDouble(percentage.trim().replace("%", "")) / 100;
    }
}
