/**
 * Returns a random int from min to max inclusive, using Math.random.
 */
public class Randomizer {
    public static int generate(int min, int max) {
        return min+(int)(Math.random()*((max-min)+1));
    }
}
