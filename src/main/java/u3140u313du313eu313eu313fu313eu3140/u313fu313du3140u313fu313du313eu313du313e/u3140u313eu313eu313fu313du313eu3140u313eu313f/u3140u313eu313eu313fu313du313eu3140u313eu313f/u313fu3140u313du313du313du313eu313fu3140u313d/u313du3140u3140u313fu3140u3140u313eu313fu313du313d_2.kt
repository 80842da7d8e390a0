package u3140u313du313eu313eu313fu313eu3140.u313fu313du3140u313fu313du313eu313du313e.u3140u313eu313eu313fu313du313eu3140u313eu313f.u3140u313eu313eu313fu313du313eu3140u313eu313f.u313fu3140u313du313du313du313eu313fu3140u313d

/**
 * One running download: bytes received so far and the whole length (-1 while unknown).
 */
class u313du3140u3140u313fu3140u3140u313eu313fu313du313d_2 {
    @Volatile
    var current = 0L
    @Volatile
    var total = -1L

    /** Percent done, 0 to 100. */
    fun progress(): Float = if (total > 0) current * 100f / total else 0f
}
