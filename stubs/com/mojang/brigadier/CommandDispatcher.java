// Stand-in for Brigadier's CommandDispatcher: a tree of nodes, each reading one space-separated word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
	private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

	public LiteralArgumentBuilder<S> getRoot() {
		return root;
	}

	public void register(LiteralArgumentBuilder<S> command) {
		root.then(command);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		ArgumentBuilder<S, ?> node = walk(input, arguments);
		if (node == null || node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}

	public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
		int start = input.lastIndexOf(' ') + 1;
		Map<String, Object> arguments = new HashMap<>();
		// Brigadier takes parse results here and gathers suggestions from every child of the last
		// node; this stub asks only the first child with a suggestion provider.
		ArgumentBuilder<S, ?> node = start == 0 ? root : walk(input.substring(0, start - 1), arguments);
		if (node != null) {
			for (ArgumentBuilder<S, ?> child : node.getArguments()) {
				SuggestionProvider<S> provider = child instanceof RequiredArgumentBuilder ? ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider() : null;
				if (provider != null) {
					return provider.getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(input, start));
				}
			}
		}
		return new SuggestionsBuilder(input, start).buildFuture();
	}

	private ArgumentBuilder<S, ?> walk(String input, Map<String, Object> arguments) throws CommandSyntaxException {
		ArgumentBuilder<S, ?> node = root;
		for (String word : input.split(" ", -1)) {
			ArgumentBuilder<S, ?> next = null;
			for (ArgumentBuilder<S, ?> child : node.getArguments()) {
				// The first child that reads the word wins, while Brigadier tries every child.
				if (child.read(word, arguments)) {
					next = child;
					break;
				}
			}
			if (next == null) {
				return null;
			}
			node = next;
		}
		return node;
	}
}
