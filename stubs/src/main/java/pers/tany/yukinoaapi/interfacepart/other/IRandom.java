/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.other;

import java.util.concurrent.ThreadLocalRandom;

public interface IRandom {
    /** A whole number from min to max, both included; the bounds may come in either order. */
    static int randomNumber(int min, int max) {
        return ThreadLocalRandom.current().nextInt(Math.min(min, max), Math.max(min, max) + 1);
    }

    /** True with the given chance in percent: 100 always, 0 never. */
    static boolean percentageChance(double percentage) {
        return ThreadLocalRandom.current().nextDouble(100) < percentage;
    }

    static String createRandomString(int length) {
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(ThreadLocalRandom.current().nextInt(letters.length())));
        }
        return text.toString();
    }
}
