/* Stand-in host (not served here): the Showdown engine behind Cobblemon's battles, kept plain: each battler picks a move, the turn runs side 1 first with a fixed damage rule, and the lines Showdown would write go into the battle's log. */
package host;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

final class Showdown {
    /** The moves every Pokémon knows here; from the third on, each sets the weather of the same index in WEATHERS. */
    static final List<String> MOVES = List.of("Tackle", "Swords Dance", "Rain Dance", "Sunny Day", "Sandstorm", "Snowscape", "Hail");
    private static final List<String> WEATHERS = List.of("", "", "RainDance", "SunnyDay", "Sandstorm", "Snow", "Hail");
    private static final int MAX_HP = 100;
    private static final int DAMAGE = 40;
    private static final int WEATHER_TURNS = 5;

    private final Map<UUID, Turns> battles = new HashMap<>();

    /** A battle's state on Showdown's side: turn number, weather, HP and attack stages by Pokémon, the moves chosen this turn. */
    private static final class Turns {
        int turn = 1;
        String weather = "none";
        int weatherLeft;
        final Map<UUID, Integer> hp = new HashMap<>();
        final Map<UUID, Integer> attackStage = new HashMap<>();
        final Map<BattleActor, Integer> chosen = new HashMap<>();
    }

    /** The player picks move n (1-based) or by name; when every battler has chosen (wild Pokémon use Tackle), the turn runs. What Showdown wrote, or why nothing. */
    String choose(ServerPlayer player, String move) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null || battle.getEnded()) {
            return player.getGameProfile().getName() + " is in no battle";
        }
        int index = move.matches("\\d+") ? Integer.parseInt(move) - 1
                : MOVES.stream().map(m -> m.replace(" ", "").toLowerCase(Locale.ROOT)).toList().indexOf(move.toLowerCase(Locale.ROOT));
        if (index < 0 || index >= MOVES.size()) {
            return "no move " + move + "; moves: " + String.join(", ", MOVES);
        }
        Turns turns = battles.computeIfAbsent(battle.getBattleId(), id -> new Turns());
        for (BattleActor actor : battle.getActors()) {
            if (actor.getUuid().equals(player.getUUID())) {
                turns.chosen.put(actor, index);
            } else if (!(actor instanceof PlayerBattleActor)) {
                turns.chosen.putIfAbsent(actor, 0);
            }
        }
        if (turns.chosen.size() < battle.getActors().size()) {
            return player.getGameProfile().getName() + " chose " + MOVES.get(index) + "; waiting for the other side";
        }
        return runTurn(battle, turns);
    }

    /** The player gives up: the other side wins. */
    String forfeit(ServerPlayer player) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null || battle.getEnded()) {
            return player.getGameProfile().getName() + " is in no battle";
        }
        StringJoiner lines = new StringJoiner("\n").add("update").add("|").add("|-message|" + player.getGameProfile().getName() + " forfeited.");
        BattleActor winner = battle.getActors().stream().filter(actor -> !actor.getUuid().equals(player.getUUID())).findFirst().orElseThrow();
        return end(battle, lines, winner);
    }

    private String runTurn(PokemonBattle battle, Turns turns) {
        StringJoiner lines = new StringJoiner("\n").add("update").add("|");
        // a Pokémon that came in during the turn does not move in it
        Map<BattleActor, ActiveBattlePokemon> starting = new HashMap<>();
        battle.getActors().forEach(actor -> starting.put(actor, active(actor)));
        for (BattleActor actor : battle.getActors()) {
            ActiveBattlePokemon user = active(actor);
            ActiveBattlePokemon target = battle.getActors().stream().filter(other -> other != actor).map(Showdown::active).findFirst().orElse(null);
            if (user == null || target == null || user != starting.get(actor) || hp(turns, user) <= 0) {
                continue;
            }
            int move = turns.chosen.get(actor);
            lines.add("|move|" + id(user) + "|" + MOVES.get(move) + "|" + id(move == 0 ? target : user));
            if (move == 0) {
                int stage = turns.attackStage.getOrDefault(uuid(user), 0);
                int left = Math.max(0, hp(turns, target) - DAMAGE * (2 + stage) / 2);
                turns.hp.put(uuid(target), left);
                lines.add("|-damage|" + id(target) + "|" + (left > 0 ? left + "/" + MAX_HP : "0 fnt"));
                if (left == 0) {
                    lines.add("|faint|" + id(target));
                    target.getBattlePokemon().setGone(true);
                    BattleActor loser = battle.getActors().stream().filter(other -> other != actor).findFirst().orElseThrow();
                    BattlePokemon next = loser.getPokemonList().stream().filter(p -> turns.hp.getOrDefault(p.getUuid(), MAX_HP) > 0).findFirst().orElse(null);
                    if (next == null) {
                        return end(battle, lines, actor);
                    }
                    // the next Pokémon in the party comes in (Cobblemon would ask the player which)
                    if (target.getBattlePokemon().getEntity() != null) {
                        target.getBattlePokemon().getEntity().discard();
                    }
                    loser.getActivePokemon().remove(target);
                    BattleRegistry.sendOut(battle, loser, next);
                    ActiveBattlePokemon in = active(loser);
                    lines.add("|switch|" + id(in) + "|" + next.getOriginalPokemon().getSpecies().getName() + ", L" + next.getOriginalPokemon().getLevel() + "|" + MAX_HP + "/" + MAX_HP);
                }
            } else if (move == 1) {
                turns.attackStage.merge(uuid(user), 2, (a, b) -> Math.min(6, a + b));
                lines.add("|-boost|" + id(user) + "|atk|2");
            } else if (turns.weather.equals(WEATHERS.get(move))) {
                lines.add("|-fail|" + id(user));
            } else {
                turns.weather = WEATHERS.get(move);
                turns.weatherLeft = WEATHER_TURNS;
                lines.add("|-weather|" + turns.weather);
            }
        }
        if (!turns.weather.equals("none")) {
            turns.weatherLeft--;
            lines.add(turns.weatherLeft > 0 ? "|-weather|" + turns.weather + "|[upkeep]" : "|-weather|none");
            if (turns.weatherLeft == 0) {
                turns.weather = "none";
            }
        }
        lines.add("|upkeep").add("|turn|" + ++turns.turn);
        turns.chosen.clear();
        battle.getShowdownMessages().add(lines.toString());
        return lines.toString();
    }

    /** The winner is announced, the "end" output follows and the battle stops. */
    private String end(PokemonBattle battle, StringJoiner lines, BattleActor winner) {
        String name = winner instanceof PlayerBattleActor player ? player.getEntity().getGameProfile().getName()
                : winner.getPokemonList().getFirst().getOriginalPokemon().getSpecies().getName();
        lines.add("|win|" + name);
        Turns turns = battles.remove(battle.getBattleId());
        String end = "end\n{\"winner\":\"" + name + "\",\"turns\":" + (turns == null ? 1 : turns.turn) + "}";
        battle.getShowdownMessages().add(lines.toString());
        battle.getShowdownMessages().add(end);
        battle.stop();
        return lines + "\n" + end;
    }

    private static ActiveBattlePokemon active(BattleActor actor) {
        return actor.getActivePokemon().isEmpty() ? null : actor.getActivePokemon().getFirst();
    }

    private static UUID uuid(ActiveBattlePokemon active) {
        return active.getBattlePokemon().getUuid();
    }

    private static int hp(Turns turns, ActiveBattlePokemon active) {
        return turns.hp.getOrDefault(uuid(active), MAX_HP);
    }

    /** Showdown's name for a battle slot as Cobblemon writes it: p1a / p2a and the Pokémon's UUID. */
    private static String id(ActiveBattlePokemon active) {
        return "p" + (active.getSide() == active.getBattle().getSide1() ? 1 : 2) + active.getLetter() + ": " + uuid(active);
    }
}
