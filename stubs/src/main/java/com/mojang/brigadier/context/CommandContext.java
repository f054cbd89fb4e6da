/* Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext (not served here): source and parsed arguments. */
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    /**
     * Only five primitives are mapped; Brigadier also boxes byte, short and char, which this stub
     * rejects as a type mismatch.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVES = Map.of(
            int.class, Integer.class, long.class, Long.class, double.class, Double.class,
            float.class, Float.class, boolean.class, Boolean.class);

    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Class<?> boxed = PRIMITIVES.getOrDefault(clazz, clazz);
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) value;
    }
}
