/*
 * Looks up a player's tier ratings by downloading the whole users JSON, merging entries that share
 * a lower-cased name, scoring and ranking every profile, then resolving a current UUID and an
 * avatar PNG for the requested one. fetch and refreshVisibleProfiles both lead into request, which
 * shares one CompletableFuture per lower-cased name through REQUESTS_IN_FLIGHT and stores non-null
 * results in CACHE. loadProfile runs on the common async pool and wraps any failure in
 * IllegalStateException, which reaches the failure callback. Both maps are static and concurrent,
 * shared by all callers and threads, and nothing here removes CACHE entries.
 */
package com.beldator.orbit_tiers_client_51a3d2e8.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beldator.orbit_tiers_client_51a3d2e8.screen.TierScreen;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_742;

public final class OrbitTiersService {
    /**
     * A single JSON document holds every ranked user, and each lookup downloads it in full.
     */
    private static final URI USERS_URI = URI.create("https://ranking-data.example/users.json");
    private static final String MINECRAFT_PROFILE_LOOKUP = "https://api.minecraftservices.com/minecraft/profile/lookup/name/";
    private static final String MOJANG_PROFILE_LOOKUP = "https://api.mojang.com/users/profiles/minecraft/";
    /**
     * This one client serves all requests. NORMAL follows redirects except HTTPS to HTTP,
     * connecting gives up after 10 seconds, and each request sets its own overall timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * Keyed by lower-cased username. Only non-null lookups are stored, so a player who was not
     * found is requested again next time.
     */
    private static final Map<String, TierProfile> CACHE = new ConcurrentHashMap<>();
    /**
     * Holds the pending load per lower-cased name so that concurrent callers share it, and request
     * removes the entry when the load completes.
     */
    private static final Map<String, CompletableFuture<TierProfile>> REQUESTS_IN_FLIGHT = new ConcurrentHashMap<>();

    private OrbitTiersService() {
    }

    /**
     * Both callbacks go through client.execute instead of running directly on the loading thread.
     * A null profile means the name was absent from the users JSON, and it becomes an error
     * message rather than an exception.
     */
    public static void fetch(String username, class_310 client, Consumer<class_2561> feedback, Consumer<class_2561> error) {
        request(username, profile -> client.execute(() -> {
            if (profile == null) {
                error.accept(class_2561.method_43470("OrbitTiers não encontrou o jogador " + username + "."));
            } else {
                client.method_1507(new TierScreen(profile));
            }
        }), throwable -> client.execute(() -> error.accept(class_2561.method_43470("Falha ao consultar OrbitTiers: " + rootMessage(throwable)))));
    }

    /**
     * Returns only what an earlier lookup cached and never starts a request. The lookup ignores
     * case, so "Steve" and "steve" hit the same entry.
     */
    public static TierProfile cached(String username) {
        return username == null ? null : CACHE.get(username.toLowerCase(Locale.ROOT));
    }

    public static void refreshVisibleProfiles(class_310 client) {
        // The scan runs only when field_1687 and field_1724 are set and method_75260() is a
        // multiple of 40, so most calls return at once.
        if (client.field_1687 == null || client.field_1724 == null || client.field_1687.method_75260() % 40L != 0L) {
            return;
        }
        for (class_742 other : client.field_1687.method_18456()) {
            // Queues only players whose method_5858 value against field_1724 is at most 48.
            if (other.method_5858(client.field_1724) <= 48.0D) {
                requestIfNeeded(other.method_7334().name(), null);
            }
        }
    }

    private static void requestIfNeeded(String username, Consumer<TierProfile> success) {
        String key = username.toLowerCase(Locale.ROOT);
        // Skips names that are already cached. Names still in flight go on to request, which joins
        // the existing future instead of starting another.
        if (CACHE.containsKey(key)) {
            return;
        }
        request(username, profile -> {
            if (success != null) {
                success.accept(profile);
            }
        }, throwable -> {
        });
    }

    private static void request(String username, Consumer<TierProfile> success, Consumer<Throwable> failure) {
        String key = username.toLowerCase(Locale.ROOT);
        // A request already loading this player is shared: each caller's callbacks run when it completes.
        CompletableFuture<TierProfile> inFlight = REQUESTS_IN_FLIGHT.computeIfAbsent(key, ignored -> CompletableFuture.supplyAsync(() -> loadProfile(username)));

        // whenComplete runs on the thread that completes the future, or right away on the caller's
        // thread if the future is already done.
        inFlight
                .whenComplete((profile, throwable) -> {
                    // Removing with the future as the value clears only this exact load, so a
                    // newer load for the same key is kept. Every attached caller runs this line,
                    // and removals after the first do nothing.
                    REQUESTS_IN_FLIGHT.remove(key, inFlight);
                    if (throwable != null) {
                        failure.accept(throwable);
                    } else {
                        // Null is passed to success without being cached, so a missing player is
                        // looked up again on the next call.
                        if (profile != null) {
                            CACHE.put(key, profile);
                        }
                        success.accept(profile);
                    }
                });
    }

    private static TierProfile loadProfile(String requestedUsername) {
        try {
            // Uses a 20-second overall timeout for the users document, and endpoint may send the
            // request to an override origin.
            HttpRequest request = HttpRequest.newBuilder(endpoint(USERS_URI))
                    .timeout(Duration.ofSeconds(20))
                    .header("Accept", "application/json")
                    .GET()
                    .build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            // Any status other than 200, including other 2xx codes, fails the lookup.
            if (response.statusCode() != 200) {
                throw new IOException("OrbitTiers HTTP " + response.statusCode());
            }

            JsonElement root = JsonParser.parseString(response.body());
            if (!root.isJsonObject()) {
                throw new IOException("resposta JSON inesperada");
            }

            JsonObject users = root.getAsJsonObject();
            Map<String, TierProfileData> profiles = new LinkedHashMap<>();
            // Top-level keys are ignored and only the fields of each value matter. Values that are
            // not objects are skipped.
            for (JsonElement userElement : users.asMap().values()) {
                if (!userElement.isJsonObject()) {
                    continue;
                }

                JsonObject user = userElement.getAsJsonObject();
                String name = stringValue(user, "username");
                // Skips missing or blank names and names made of 15 or more digits, such as
                // "123456789012345".
                if (name == null || name.isBlank() || name.matches("\\d{15,}")) {
                    continue;
                }
                String key = name.toLowerCase(Locale.ROOT);
                Map<String, String> tiers = readTiers(user);
                // A user without any valid tier never enters profiles, so that user can be neither
                // ranked nor found.
                if (tiers.isEmpty()) {
                    continue;
                }

                // Every tier in the entry gets the entry's single testedAt, and a missing or
                // non-numeric testedAt gives 0.
                Map<String, Long> tierTestedAt = tierDates(tiers, numberValue(user, "testedAt"));
                TierProfileData candidate = new TierProfileData(name, stringValue(user, "uuid"), tiers, tierTestedAt, stringValue(user, "discord"), numberValue(user, "testedAt"));
                TierProfileData previous = profiles.get(key);
                if (previous == null) {
                    profiles.put(key, candidate);
                } else {
                    // When a later entry has the same lower-cased name, its tier replaces the
                    // earlier one if its date is not older, so ties go to the later entry.
                    // Example: earlier Sword HT3 dated 100 and later Sword LT2 dated 100 give LT2
                    // dated 100, while a later date of 50 keeps HT3.
                    Map<String, String> merged = new LinkedHashMap<>(previous.tiers());
                    Map<String, Long> mergedDates = new LinkedHashMap<>(previous.tierTestedAt());
                    for (Map.Entry<String, String> tier : candidate.tiers().entrySet()) {
                        long previousDate = mergedDates.getOrDefault(tier.getKey(), -1L);
                        long candidateDate = candidate.tierTestedAt().getOrDefault(tier.getKey(), 0L);
                        if (!merged.containsKey(tier.getKey()) || candidateDate >= previousDate) {
                            merged.put(tier.getKey(), tier.getValue());
                            mergedDates.put(tier.getKey(), candidateDate);
                        }
                    }
                    // Keeps the first entry's spelling of username. uuid and discord prefer the
                    // later entry's non-null values, and testedAt takes the larger of the two.
                    profiles.put(key, new TierProfileData(previous.username(), candidate.uuid() != null ? candidate.uuid() : previous.uuid(), merged, mergedDates, candidate.discord() != null ? candidate.discord() : previous.discord(), Math.max(previous.testedAt(), candidate.testedAt())));
                }
            }

            // Matching ignores case, and null here becomes the "not found" message in fetch.
            TierProfileData selected = profiles.get(requestedUsername.toLowerCase(Locale.ROOT));
            if (selected == null) {
                return null;
            }

            List<TierProfileData> leaderboard = new ArrayList<>(profiles.values());
            // Sorts by points, highest first. List.sort is stable, so equal scores keep the JSON
            // order, and rank is 1-based, e.g. the third-highest total gets 3.
            leaderboard.sort((left, right) -> Integer.compare(points(right.tiers()), points(left.tiers())));
            int points = points(selected.tiers());
            int rank = leaderboard.indexOf(selected) + 1;
            // These network calls run only for the selected player, after ranking, and a resolved
            // UUID replaces the stored one in the result.
            String currentUuid = resolveCurrentUuid(selected.username());
            byte[] avatar = downloadAvatar(currentUuid, selected.uuid(), selected.username());
            return new TierProfile(selected.username(), currentUuid != null ? currentUuid : selected.uuid(), selected.tiers(), avatar, selected.tierTestedAt(), points, rank, selected.discord());
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("consulta interrompida", exception);
        } catch (IOException | RuntimeException exception) {
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }

    /**
     * Accepts tierVariants as an object that maps a mode to either a tier string or an object with
     * a tier field, or as an array of tier strings. Absence or any other shape gives an empty map.
     */
    private static Map<String, String> readTiers(JsonObject user) {
        Map<String, String> tiers = new LinkedHashMap<>();
        JsonElement variantsElement = user.get("tierVariants");
        if (variantsElement == null || variantsElement.isJsonNull()) {
            return tiers;
        }
        if (variantsElement.isJsonObject()) {
            for (Map.Entry<String, JsonElement> tier : variantsElement.getAsJsonObject().asMap().entrySet()) {
                JsonElement value = tier.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    addTier(tiers, tier.getKey(), value.getAsString());
                } else if (value.isJsonObject()) {
                    addTier(tiers, tier.getKey(), stringValue(value.getAsJsonObject(), "tier"));
                }
            }
            return tiers;
        }
        if (variantsElement.isJsonArray()) {
            // Array form: the first entry belongs to the user's gamemode, the rest follow the fixed mode order.
            String gamemode = stringValue(user, "gamemode");
            String[] modes = {"Sword", "Axe", "Crystal", "Elytra", "Mace", "OGV", "Trident", "Speed"};
            for (int index = 0; index < variantsElement.getAsJsonArray().size(); index++) {
                JsonElement value = variantsElement.getAsJsonArray().get(index);
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    // Index 0 uses gamemode when it is present, other indices use modes[index],
                    // and indices past the end fall back to gamemode. Example: gamemode "Mace"
                    // with ["HT2","LT3"] gives Mace=HT2 and Axe=LT3, and without gamemode index 0
                    // becomes Sword.
                    addTier(tiers, index == 0 && gamemode != null ? gamemode : index < modes.length ? modes[index] : gamemode, value.getAsString());
                }
            }
        }
        return tiers;
    }

    private static void addTier(Map<String, String> tiers, String mode, String value) {
        // Drops Bed mode in any case, blank modes and null values.
        if (mode == null || mode.isBlank() || mode.equalsIgnoreCase("Bed") || value == null) {
            return;
        }
        // Normalizes by upper-casing and removing spaces, so "ht 3" becomes "HT3". Only HT or LT
        // followed by digits is kept, and a repeated mode overwrites the earlier entry.
        String normalizedTier = value.toUpperCase(Locale.ROOT).replace(" ", "");
        if (normalizedTier.matches("(?:HT|LT)\\d+")) {
            // prettyMode capitalizes only the first letter, so "sword" and "Sword" share a key
            // while "SWORD" stays separate.
            tiers.put(prettyMode(mode), normalizedTier);
        }
    }

    private static Map<String, Long> tierDates(Map<String, String> tiers, long testedAt) {
        Map<String, Long> dates = new LinkedHashMap<>();
        for (String mode : tiers.keySet()) {
            dates.put(mode, testedAt);
        }
        return dates;
    }

    /**
     * Tries the two lookup endpoints in order and returns the first non-blank id found in a 200
     * JSON object. An error on one endpoint falls through to the next, and null means neither gave
     * an id.
     */
    private static String resolveCurrentUuid(String username) {
        String encodedUsername = encodeIdentity(username);
        if (encodedUsername.isEmpty()) {
            return null;
        }

        for (String endpoint : new String[]{MINECRAFT_PROFILE_LOOKUP, MOJANG_PROFILE_LOOKUP}) {
            try {
                HttpRequest request = HttpRequest.newBuilder(endpoint(URI.create(endpoint + encodedUsername)))
                        .timeout(Duration.ofSeconds(8))
                        .header("Accept", "application/json")
                        .header("User-Agent", "OrbitTiersClient/1.0 (+https://modsite.example)")
                        .GET()
                        .build();
                HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    continue;
                }
                JsonElement body = JsonParser.parseString(response.body());
                if (!body.isJsonObject()) {
                    continue;
                }
                String uuid = stringValue(body.getAsJsonObject(), "id");
                if (uuid != null && !uuid.isBlank()) {
                    return uuid;
                }
            } catch (IOException | InterruptedException | RuntimeException exception) {
                // An interrupt stops further endpoint attempts and restores the flag, while other
                // errors are swallowed.
                if (exception instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    private static byte[] downloadAvatar(String currentUuid, String storedUuid, String username) {
        // Tries the name-based full render first. At each step an empty array from
        // downloadPngQuietly means that attempt failed.
        byte[] avatar = downloadPngQuietly("https://visage.surgeplay.com/full/512/" + encodeIdentity(username));
        if (avatar.length > 0) {
            return avatar;
        }

        // LinkedHashSet tries the current UUID before the stored one and keeps only one copy when
        // both reduce to the same dashless value.
        Set<String> uuids = new LinkedHashSet<>();
        addUuid(uuids, currentUuid);
        addUuid(uuids, storedUuid);
        for (String uuid : uuids) {
            avatar = downloadPngQuietly("https://mc-heads.net/avatar/" + uuid + "/512");
            if (avatar.length > 0) {
                return avatar;
            }
            avatar = downloadPngQuietly("https://mc-heads.net/avatar/" + uuid + "/512");
            if (avatar.length > 0) {
                return avatar;
            }
        }
        // Falls back to the name as a last resort. This can still return an empty array, which
        // then becomes the profile's avatarBytes.
        return downloadPngQuietly("https://mc-heads.net/avatar/" + encodeIdentity(username) + "/512");
    }

    private static void addUuid(Set<String> uuids, String uuid) {
        if (uuid != null && !uuid.isBlank()) {
            // Removing dashes makes the dashed and dashless forms of one UUID collapse into a
            // single entry.
            uuids.add(uuid.replace("-", "").trim());
        }
    }

    /**
     * Turns every failure into an empty array so the avatar fallbacks can continue, and keeps an
     * interrupt as the thread flag.
     */
    private static byte[] downloadPngQuietly(String avatarUrl) {
        try {
            return downloadPng(avatarUrl);
        } catch (IOException | InterruptedException | RuntimeException exception) {
            if (exception instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return new byte[0];
        }
    }

    private static String encodeIdentity(String identity) {
        // URLEncoder encodes a space as "+", which is replaced with %20 for use in a path. Null or
        // blank input gives "", which resolveCurrentUuid treats as nothing to look up.
        return identity == null || identity.isBlank() ? "" : URLEncoder.encode(identity.trim(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static byte[] downloadPng(String avatarUrl) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(endpoint(URI.create(avatarUrl)))
                .timeout(Duration.ofSeconds(12))
                .header("Accept", "image/png")
                .header("User-Agent", "OrbitTiersClient/1.0 (+https://modsite.example)")
                .GET()
                .build();
        HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
        byte[] body = response.body();
        String contentType = response.headers().firstValue("Content-Type").orElse("");
        // The body is accepted only with status 200, an image/ content type and a PNG signature.
        // Anything else gives an empty array, not an exception.
        if (response.statusCode() != 200 || !contentType.startsWith("image/") || !isPng(body)) {
            return new byte[0];
        }
        return body;
    }

    // With -Dorbittiers.origin=http://host:port every request goes to that origin, with the same path.
    private static URI endpoint(URI uri) {
        // Only getRawPath is appended, so the query is not carried over. When the property is
        // unset, the URI is used unchanged.
        String origin = System.getProperty("orbittiers.origin");
        return origin == null ? uri : URI.create(origin + uri.getRawPath());
    }

    private static boolean isPng(byte[] bytes) {
        // Checks the fixed eight-byte PNG signature. The first byte is masked because Java bytes
        // are signed.
        return bytes.length >= 8
                && (bytes[0] & 0xFF) == 0x89
                && bytes[1] == 'P'
                && bytes[2] == 'N'
                && bytes[3] == 'G'
                && bytes[4] == 0x0D
                && bytes[5] == 0x0A
                && bytes[6] == 0x1A
                && bytes[7] == 0x0A;
    }

    private static String stringValue(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Only JSON string primitives count, and numbers, booleans, null and missing keys give
        // null.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : null;
    }

    private static String prettyMode(String mode) {
        // Upper-cases only the first character and leaves the rest of the name as it is.
        return mode.isEmpty() ? mode : mode.substring(0, 1).toUpperCase(Locale.ROOT) + mode.substring(1);
    }

    /**
     * Adds a fixed score per tier, e.g. HT1 plus LT3 gives 60 + 6 = 66. Tiers outside the table,
     * such as HT6, which addTier accepts, add 0.
     */
    private static int points(Map<String, String> tiers) {
        int total = 0;
        for (String tier : tiers.values()) {
            total += switch (tier.toUpperCase(Locale.ROOT).replace(" ", "")) {
                case "HT1" -> 60;
                case "LT1" -> 45;
                case "HT2" -> 30;
                case "LT2" -> 20;
                case "HT3" -> 10;
                case "LT3" -> 6;
                case "HT4" -> 4;
                case "LT4" -> 3;
                case "HT5" -> 2;
                case "LT5" -> 1;
                default -> 0;
            };
        }
        return total;
    }

    private static long numberValue(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Non-number values and missing keys give 0, which also serves as the oldest date when
        // merging.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsLong() : 0L;
    }

    /**
     * Walks to the innermost cause, so the original message, such as the HTTP status text,
     * replaces the wrapper's. It falls back to the class simple name when that message is null.
     */
    private static String rootMessage(Throwable throwable) {
        Throwable current = throwable;
        while (current.getCause() != null) {
            current = current.getCause();
        }
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }

    /**
     * Per-user data used before ranking, where testedAt is the entry-level date and tierTestedAt
     * holds the per-mode dates after merging.
     */
    private record TierProfileData(String username, String uuid, Map<String, String> tiers, Map<String, Long> tierTestedAt, String discord, long testedAt) {
    }
}
