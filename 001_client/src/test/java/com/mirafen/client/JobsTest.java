/*
 * Drives the client end to end through a text console. Each test starts a fresh game, sends lines
 * such as give, pc, click, type, press and tick, and checks that expected fragments appear in the
 * printed output. Screen dumps are matched on quoted text followed by coordinates, and PC dumps on
 * per-box listings, so any change to layout or wording breaks these assertions. The last three
 * tests pin down sort tiers, pair-assist candidates and search paging.
 */
package com.mirafen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job M01-M17 started as the launcher does (entrypoint, mixins) in a temp game dir and played through the console. */
class JobsTest {
    /**
     * JUnit gives each test a new directory, so config files written by one test never reach
     * another.
     */
    @TempDir
    Path dir;
    /**
     * The running game, as a function from one console line to its output; m15 replaces it to
     * simulate a restart on the same directory.
     */
    UnaryOperator<String> game;

    @BeforeEach
    void start() throws Exception {
        game = Launcher.start(dir);
    }

    /** Runs console lines; gives back what they printed. */
    String run(String... lines) {
        // Outputs are joined in order, so one has check can span several commands.
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(game.apply(line));
        }
        return out.toString();
    }

    /** The centre of a viewed PC slot (0-29) at GUI scale 1. */
    static String slot(int slot) {
        // For example, slot 7 is column 1, row 1, which gives "383 214".
        return (356 + slot % 6 * 27) + " " + (187 + slot / 6 * 27);
    }

    static void has(String out, String... parts) {
        for (String part : parts) {
            // The message is built lazily, so the output is only copied into it when the check
            // fails.
            assertTrue(out.contains(part), () -> "missing " + part + " in\n" + out);
        }
    }

    String highlights() throws Exception {
        // Resolves the class through the game's class loader and calls its static all() by
        // reflection, so the state read is the one the running game holds.
        return String.valueOf(Class.forName("com.mirafen.client.pasture.PastureHighlightState", true, game.getClass().getClassLoader())
                .getMethod("all").invoke(null));
    }

    @Test
    void m01SettingsScreen() {
        has(run("key key.mirafen.open_settings O", "key key.mirafen.open_settings", "screen"), "screen: MiraFenSettingsScreen", "\"Gold\"");
        // Change moves the colour from Gold to Orange and the toggle flips; Defaults restores
        // both, and Done closes the screen.
        has(run("click Change", "click Highlight Slots: ON", "screen"), "\"Orange\"", "Highlight Slots: OFF");
        has(run("click Defaults", "screen"), "\"Gold\"", "Highlight Slots: ON");
        has(run("click Done", "screen"), "no screen open");
    }

    @Test
    void m02SlotGlow() {
        run("give Pikachu shiny", "give Eevee ivs 31", "give Snorlax ivs 30", "pc");
        // Slots 0 and 1 hold the shiny Pokémon and the 31-IV one and show a colour. Slot 2, the
        // 30-IV Snorlax, shows none, so its line ends right after the colon.
        has(run("move " + slot(0), "screen"), "cursor 356 187: #08");
        has(run("move " + slot(1), "screen"), "cursor 383 187: #08");
        has(run("move " + slot(2), "screen"), "cursor 410 187:\n");
    }

    @Test
    void m03InfoPanel() {
        run("give Snorlax female ot Red", "pc");
        has(run("move " + slot(0), "move 700 20", "screen"), "\"Red\"", "\"88\"", "\"12\"", "\"Monster\"");
    }

    @Test
    void m04OverlayAndModeSwitch() {
        has(run("pc", "screen"), "\"Sort Range\"", "\"Release\"");
        String pasture = run("click Pasture Mode", "screen");
        has(pasture, "\"PASTURE MODE\"", "\"Pair Tools\"");
        // Pasture mode must hide the sort controls, not only add its own.
        assertFalse(pasture.contains("Sort Range"));
        has(run("click PC Sort Mode", "screen"), "\"Sort Range\"", "\"PC Sort Mode\" 409 391");
    }

    @Test
    void m05MultiSelect() {
        run("give Pikachu", "give Eevee", "pc", "click 345 375", "click " + slot(0), "click " + slot(1));
        // Each slot click toggles one Pokémon: the count reads 2, then 1 after slot 1 is clicked
        // again, then 0 after Clear.
        has(run("screen"), "\"ON\" 339 375", "\"2\" 353 388");
        has(run("click " + slot(1), "screen"), "\"1\" 353 388");
        has(run("click Clear", "screen"), "\"0\" 353 388");
    }

    @Test
    void m06MoveAndPlace() {
        run("give Pikachu", "give Eevee", "pc", "click 345 375", "click " + slot(0), "click " + slot(1), "click Move");
        // Viewing box 2 makes it the target. After two ticks both Pokémon sit in box 2's first
        // slots in selection order, and box 1 is empty.
        has(run("pc 2", "click Place", "tick 2", "screen"), "\"Moved 2\"");
        String pc = run("pc");
        has(pc, "box 2: 1:Pikachu", "2:Eevee");
        assertFalse(pc.contains("box 1:"));
    }

    @Test
    void m07SortModeAndFilters() {
        // Filters get P1 and P2 labels as they are turned on, and the base mode label changes to
        // Level.
        has(run("pc", "click Alphabetical", "click Level", "click Legendary", "click Shiny", "screen"),
                "\"Level\" 417 375", "\"P1\" 463 306", "\"P2\" 463 293");
    }

    @Test
    void m08RangeInput() {
        // BACKSPACE drops the typed 2, so typing 1 and then 3 gives box 13.
        has(run("pc", "click 493 377", "type 12", "press BACKSPACE", "type 3", "press ENTER", "screen"), "Range 13 to 13");
        // 99 is past the last box, so the range is refused.
        has(run("click 532 377", "type 99", "press ENTER", "screen"), "Invalid range");
        has(run("click 532 377", "type 7", "press DELETE", "type 20", "press ENTER", "screen"), "Range 13 to 20");
        // ESCAPE drops the unfinished 5 and keeps 13 and 20; the key must also leave the PC's own
        // search box empty.
        has(run("click 493 377", "type 5", "press ESCAPE", "screen"), "\"13\" 491 375", "\"20\" 530 375", "widget filterWidget: \"\"");
        // Switching fields keeps the start typed so far, so one ENTER sets both ends.
        has(run("click 493 377", "type 4", "click 532 377", "type 9", "press ENTER", "screen"), "Range 4 to 9");
    }

    @Test
    void m09SortRange() {
        run("give Charmander", "give Ditto", "give Eevee 5", "give Magikarp", "give Mew", "give Mewtwo", "give Nihilego", "give Pikachu 25",
                "give Snorlax", "give Squirtle", "give Bulbasaur 10", "pc");
        // A second Sort Range click while the first sort is still queued is refused.
        has(run("click Sort Range", "click Sort Range", "screen"), "Already sorting");
        assertFalse(run("tick 1", "screen").contains("\"Completed\""));
        // The eleven Pokémon need more than one tick to sort; two ticks are enough.
        has(run("tick 2", "screen"), "\"Completed\"");
        // The newline after slot 11 proves nothing follows the eleventh Pokémon.
        has(run("pc"), "box 1: 1:Bulbasaur(10,M,iv0) 2:Charmander", "4:Eevee(5,M,iv0)", "9:Pikachu(25,M,iv0)", "11:Squirtle(1,M,iv0)\n");
        // A range covering only the empty box 2 finds nothing to sort.
        has(run("click 493 377", "type 2", "press ENTER", "click Sort Range", "screen"), "No Pokémon found");
        run("click 493 377", "type 1", "press ENTER", "give Abra", "click Sort Range", "press ESCAPE", "tick", "pc");
        // Closing the PC while a sort is running stops it on the next tick.
        has(run("screen"), "\"PC closed\"");
    }

    @Test
    void m10Release() {
        run("give Pikachu", "give Eevee", "give Bulbasaur", "pc");
        has(run("click Release", "screen"), "No selection");
        run("click 345 375", "click " + slot(0), "click " + slot(2));
        // Cancel closes the confirmation but keeps both Pokémon selected.
        has(run("click Release", "click Cancel", "screen"), "\"2\" 353 388");
        has(run("click Release", "screen"), "CONFIRM RELEASE", "Release 2 selected Pokemon?");
        String confirmed = run("click Confirm", "screen");
        assertFalse(confirmed.contains("CONFIRM RELEASE"), confirmed);
        has(run("tick 2", "screen"), "Released 2");
        // Only Eevee remains, still in slot 2; releasing Pokémon does not shift the others.
        has(run("pc"), "box 1: 2:Eevee(1,M,iv0)\n");
    }

    @Test
    void m11Search() {
        run("give Pikachu", "give Eevee", "give Pikachu 7", "pc", "type pika");
        // Typing with the PC open goes into the built-in filter box, and the search lists both
        // Pikachu.
        has(run("screen"), "widget filterWidget: \"pika\"", "Search: pika (2) Page 1/1", "\"Pikachu\" 372 183");
        // With a single page, every box shows page 1/1.
        has(run("pc 2", "screen"), "Search: pika (2) Page 1/1", "\"Pikachu\" 372 183");
        // Viewed slot 1 maps back to the second Pikachu's real slot, so the release removes that
        // Pikachu and leaves the first Pikachu and Eevee in place.
        has(run("click 345 375", "click " + slot(1), "click Release", "click Confirm", "tick 2", "pc"), "box 1: 1:Pikachu(1,M,iv0) 2:Eevee(1,M,iv0)\n");
    }

    @Test
    void m12PastureTools() throws Exception {
        run("give Pikachu female", "give Pikachu male", "pc", "click Pasture Mode", "click Mode", "click " + slot(0), "click " + slot(1));
        has(run("screen"), "\"ON\" 447 372", "\"1 waiting\"");
        has(run("click Clear", "click Auto", "screen"), "\"None\" 429 397");
        // The Auto setting is written to the config file straight away.
        has(Files.readString(dir.resolve("config/mirafen/pasture_pairs.json")), "\"autoPasture\": true");
        has(run("click Mode", "screen"), "\"OFF\" 447 372");
    }

    @Test
    void m13ManualPairs() {
        run("give Pikachu female", "give Pikachu male", "give Eevee female", "give Eevee male", "pc", "click Pasture Mode", "click Mode");
        has(run("click " + slot(0), "click " + slot(1), "click " + slot(2), "click " + slot(3), "screen"),
                "\"#1\" 345 176", "\"#1\" 372 176", "\"#2\" 399 176", "\"#2\" 426 176", "\"2 waiting\"");
    }

    @Test
    void m14PairAssist() {
        run("give Pikachu female", "give Eevee male", "give Ditto", "give Pikachu male", "give Pikachu male ivs 31", "pc",
                "click Pasture Mode", "click Mode", "click Pair", "click Pair Option", "click " + slot(0));
        // The 100% IV option narrows the partners to the one 31-IV male Pikachu.
        has(run("click 100% IV", "screen"), "Pick 100% Partner (1) Page 1/1", "\"Pikachu\" 345 183");
        // Picking that partner pairs the two, and both are labelled #1.
        has(run("click " + slot(0), "screen"), "\"#1\" 345 176", "\"#1\" 453 176", "\"1 waiting\"");
        // A search typed over a partner page: a click there starts a new assist, and the search comes back once it pairs.
        has(run("click 100% IV", "click " + slot(1), "type pik", "click " + slot(1), "screen"), "Pick Partner (");
        has(run("click " + slot(0), "screen"), "Search: pik (");
    }

    @Test
    void m15PairsAfterRestart() throws Exception {
        run("give Pikachu female", "give Pikachu male", "pc", "click Pasture Mode", "click Mode", "click " + slot(0), "click " + slot(1), "quit");
        // A second start on the same directory must bring back the saved pair.
        game = Launcher.start(dir);
        has(run("pc", "click Pasture Mode", "screen"), "\"P1 Pikach…\"", "\"1 waiting\"");
    }

    @Test
    void m16AutoSend() throws Exception {
        run("give Pikachu female", "give Pikachu male", "pc", "click Pasture Mode", "click Mode", "click " + slot(0), "click " + slot(1));
        has(run("click Auto", "press ESCAPE", "place 5 64 5", "tick 3"), "Sent Pikachu + Pikachu to the pasture.", "Pikachu is in the pasture\nPikachu is in the pasture");
        run("place 9 64 9", "tick 3");
        // After the pair has been sent, a second pasture finds no pair waiting.
        has(highlights(), "No pair waiting");
    }

    @Test
    void m17NeedsHelp() throws Exception {
        run("place 5 64 5", "use 5 64 5");
        has(run("screen"), "screen: PCGUI");
        // Using a pasture with no pair waiting opens the PC and floats Needs pair above the block.
        has(run("view"), "floating text \"Needs pair\" 5.5 66.3 5.5");
    }

    // The rules the jobs rest on: comparator tiers, range parsing, pair-assist scoring, search pages.

    @Test
    void comparatorTiers() {
        run("give Eevee", "give Mew", "give Mewtwo", "give Pikachu shiny", "give Mewtwo shiny", "pc", "click Alphabetical", "click Shiny", "click Legendary", "click 600 20", "click Sort Range", "tick 2");
        // With Shiny and then Legendary on, the shinies come first and the legendary Mewtwo
        // follows; each tier is alphabetical. Mew is not lifted by the Legendary filter.
        has(run("pc"), "box 1: 1:Mewtwo(1,G,shiny,iv0) 2:Pikachu(1,M,shiny,iv0) 3:Mewtwo(1,G,iv0) 4:Eevee(1,M,iv0) 5:Mew(1,G,iv0)\n");
        run("click Alphabetical", "click Legendary", "click Pokedex", "click 600 20", "click Sort Range", "tick 2");
        // With only Shiny left on and Pokedex order, Pikachu comes before Mewtwo, and Eevee comes
        // before Mewtwo and Mew.
        has(run("pc"), "box 1: 1:Pikachu(1,M,shiny,iv0) 2:Mewtwo(1,G,shiny,iv0) 3:Eevee(1,M,iv0) 4:Mewtwo(1,G,iv0) 5:Mew(1,G,iv0)\n");
    }

    @Test
    void pairAssistScoring() {
        run("give Pikachu female", "give Eevee male", "give Ditto", "give Zubat male", "give Mewtwo", "give Pikachu male", "pc",
                "click Pasture Mode", "click Mode", "click Pair", "click " + slot(0));
        // Only three of the five other Pokémon are offered as partners; Zubat and Mewtwo are left
        // out.
        has(run("screen"), "Pick Partner (3) Page 1/1", "\"Pikachu\" 345 183", "\"Eevee\" 372 183", "\"Ditto\" 399 183");
    }

    @Test
    void searchPages() {
        for (int i = 0; i < 31; i++) {
            run("give Pikachu");
        }
        run("give Eevee", "pc 30", "type pika");
        // 31 results need two pages, and page 1 starts in box 30, the box viewed when typing.
        has(run("screen"), "Search: pika (31) Page 1/2");
        // Box 1 comes after box 30 by floorMod: (1 - 30) mod 2 = 1, so it shows page 2. That
        // page's one entry sits in the first slot, and the second slot stays empty.
        has(run("pc 1", "screen"), "Search: pika (31) Page 2/2", "\"Pikachu\" 345 183");
        assertFalse(run("screen").contains("\"Pikachu\" 372 183"));
    }
}
