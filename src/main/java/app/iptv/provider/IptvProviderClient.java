/*
 * Gathers several unrelated helpers in one class whose four untyped fields take a different
 * meaning for each constructor, and the methods read them back by casting. The three-string
 * constructor serves the URL builders and fetchJson for a provider whose streams sit under a user
 * and password path, with a player_api.php JSON endpoint. The panel constructor serves bindPanel,
 * and the int constructor prepares either call-dispatching deques, weighted base URL picking,
 * registry maps or bitmap subtitle parsing. Other paths index emoji metadata, register Tink
 * parsers, collect primitives, check HMAC parameters and wrap action-mode callbacks, and a method
 * called on an instance set up for another role can fail with ClassCastException.
 */
package app.iptv.provider;

import androidx.media3.common.text.Cue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Pair;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;

import app.ui.ActionClickListener2;
import app.ui.ActivityNavigator;
import app.ui.HomeElement;
import app.ui.InvalidInputException2;
import app.ui.JsonTokenMapping;
import app.ui.ProviderHttpException;
import app.ui.Title;

import com.google.crypto.tink.PrimitiveSet;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import okhttp3.internal.connection.RealCall;

import it.sylavan.app.ElencoActivity;
import it.sylavan.app.R;

import androidx.emoji2.text.flatbuffer.MetadataItem;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import androidx.appcompat.view.SupportActionModeWrapper;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;
import androidx.emoji2.text.flatbuffer.MetadataList;
import androidx.media3.common.C;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.dash.manifest.BaseUrl;

import com.google.crypto.tink.CryptoFormat;
import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.internal.KeyParser;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.ParametersParser;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.internal.ProtoParametersSerialization;
import com.google.crypto.tink.internal.SerializationRegistry;
import com.google.crypto.tink.util.Bytes;
import com.google.common.collect.Iterables;

import okhttp3.Request;
import okhttp3.Response;

import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.appcompat.view.menu.MenuItemWrapperICS;

import com.google.crypto.tink.mac.HmacParameters;

import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import kotlin.io.CloseableKt;

import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.KeyStatusType;

import androidx.emoji2.text.MetadataRepo;

import androidx.emoji2.text.EmojiMetadata;

import kotlin.collections.CollectionsKt;

import androidx.media3.extractor.text.SubtitleParser;

import com.google.common.collect.ImmutableList;
import androidx.media3.extractor.text.CuesWithTiming;

/**
 * parse and getCueReplacementBehavior fulfil SubtitleParser, and parse needs the buffers and
 * CueBuilder that the int constructor's default branch creates.
 */
public final class IptvProviderClient implements SubtitleParser {

    /**
     * Holds, depending on how the instance was set up, the provider base address, the panel root
     * view, the copied key serializer map, the excluded service locations (kind 7), the raw
     * subtitle input buffer, the emoji MetadataList, an ImmutableList, the lazily created
     * dispatcher thread pool, the HMAC key size in bytes, or the wrapped ActionMode.Callback.
     */
    public Object host;
    /**
     * Holds the provider user name, the panel title TextView, the key parser map, the ready-call
     * deque (kind 3), the excluded priorities (kind 7), the buffer for inflated subtitle data, the
     * emoji id char array, the primitive map for addPrimitive, the HMAC tag size, or the Context
     * for action-mode wrappers.
     */
    public Object username;
    /**
     * Holds the provider password, the panel body TextView, the parameters serializer map, the
     * running async-call deque (kind 3), the weighted-pick cache (kind 7), the CueBuilder, the
     * emoji root node, the primary primitive entry, the HMAC hash type, or the list of action-mode
     * wrappers.
     */
    public Object password;
    /**
     * Holds the OkHttpClient, the list of three panel buttons, the parameters parser map, a third
     * deque that promoteAndExecuteCalls only sizes (kind 3), the Random for weighted picks, the
     * emoji Typeface, the lazily created Inflater, the HMAC variant, or the menu-wrapper map.
     */
    public Object client;

    /**
     * The strings are not checked here; buildUrl rejects blank values only when a URL is built, so
     * a half-configured client can still be created.
     */
    public IptvProviderClient(String host, String username, String password) {
        this.host = host;
        this.username = username;
        this.password = password;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The connect timeout bounds how long an unreachable host blocks fetchJson, while the much
        // longer read timeout lets a slow response keep arriving before the read is abandoned.
        clientBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(180L, TimeUnit.SECONDS);
        this.client = clientBuilder.build();
    }

    /**
     * The views are looked up once here so bindPanel only has to cast the fields; the three
     * buttons are kept in order because bindPanel pairs button i with action i.
     */
    public IptvProviderClient(View panel) {
        host = panel;
        username = (TextView) panel.findViewById(R.id.pannello_titolo);
        password = (TextView) panel.findViewById(R.id.pannello_testo);
        View[] buttons = new Button[3];
        buttons[0] = panel.findViewById(R.id.tasto_primo);
        buttons[1] = panel.findViewById(R.id.tasto_secondo);
        buttons[2] = panel.findViewById(R.id.tasto_terzo);
        client = Arrays.asList(buttons);
    }

    /**
     * Each of the registry's four private maps is copied into a new HashMap, so later
     * registerParser and registerKeyParser calls change only these copies and never the snapshot's
     * maps.
     */
    public IptvProviderClient(SerializationRegistry registrySnapshot) {
        this.host = new HashMap<>((Map) hidden(registrySnapshot, "keySerializerMap"));
        this.username = new HashMap<>((Map) hidden(registrySnapshot, "keyParserMap"));
        this.password = new HashMap<>((Map) hidden(registrySnapshot, "parametersSerializerMap"));
        this.client = new HashMap<>((Map) hidden(registrySnapshot, "parametersParserMap"));
    }

    /**
     * Picks a role by code: 3 builds the call queues read by promoteAndExecuteCalls and leaves
     * host null so the thread pool is made on first use, 7 the state for pickWeighted and
     * filterAvailable, 8 four empty registry maps, and any other value the buffers and CueBuilder
     * used by parse.
     */
    public IptvProviderClient(int kind) {
        switch (kind) {
            case 3:
                this.username = new ArrayDeque<>();
                this.password = new ArrayDeque<>();
                this.client = new ArrayDeque<>();
                return;
            case 7:
                // In kind 7 the Random drives pickWeighted, the password map caches one pick per
                // candidate group, and host and username map excluded service locations and
                // priorities to their expiry times.
                Random random = new Random();
                this.password = new HashMap<>();
                this.client = random;
                this.host = new HashMap<>();
                this.username = new HashMap<>();
                return;
            case 8:
                this.host = new HashMap<>();
                this.username = new HashMap<>();
                this.password = new HashMap<>();
                this.client = new HashMap<>();
                return;
            default:
                // host receives each raw payload, username receives its inflated form, and the
                // CueBuilder carries palette, bitmap and placement between sections within one
                // parse call.
                this.host = new ParsableByteArray();
                this.username = new ParsableByteArray();
                this.password = new CueBuilder();
                return;
        }
    }

    /**
     * Leaves every field null; build then fails on the first unset value, and addPrimitive fails
     * at once because a null username is taken as already built.
     */
    public IptvProviderClient() {
    }

    /**
     * Builds an emoji lookup from a typeface and its metadata list: every entry's id goes into a
     * char array, two slots per entry, and each entry is inserted into the root node held by
     * password.
     */
    public IptvProviderClient(Typeface typeface, MetadataList metadataList) {
        this.client = typeface;
        this.host = metadataList;
        this.password = make("androidx.emoji2.text.MetadataRepo$Node", 1024);
        // FlatBuffers access: __offset gives the field's vtable offset or 0 when the field is
        // absent; adding bb_pos gives the field position, the int there is a relative offset to
        // the vector, and the vector's first int is its length. Example: a field at 40 holding 12
        // puts the vector at 52, and the int at 52 is the count.
        int listOffset = (Integer) call(metadataList, "__offset", 6);
        int glyphCount;
        if (listOffset != 0) {
            int position = listOffset + (Integer) hidden(metadataList, "bb_pos");
            int vectorStart = metadataList.getByteBuffer().getInt(position) + position;
            glyphCount = metadataList.getByteBuffer().getInt(vectorStart);
        } else {
            glyphCount = 0;
        }
        // Two chars per entry because Character.toChars writes one char for a Basic Multilingual
        // Plane code point and two for a supplementary one; an absent vector gives a zero-length
        // array.
        this.username = new char[glyphCount * 2];
        int itemsOffset = (Integer) call(metadataList, "__offset", 6);
        int itemCount;
        if (itemsOffset != 0) {
            int position = itemsOffset + (Integer) hidden(metadataList, "bb_pos");
            int vectorStart = metadataList.getByteBuffer().getInt(position) + position;
            itemCount = metadataList.getByteBuffer().getInt(vectorStart);
        } else {
            itemCount = 0;
        }
        // The metadata entries belong to a repository built from the same font and list.
        Object metadataRepo = make(MetadataRepo.class.getName(), typeface, metadataList);
        for (int index = 0; index < itemCount; index++) {
            EmojiMetadata item = (EmojiMetadata) make(EmojiMetadata.class.getName(), metadataRepo, index);
            MetadataItem idItem = (MetadataItem) call(item, "getMetadataItem");
            int idOffset = (Integer) call(idItem, "__offset", 4);
            // Entry i writes its id at chars 2i and 2i+1, a one-char id leaves the second slot as
            // the zero char of the new array, and an absent id field writes code point 0.
            Character.toChars(idOffset != 0 ? idItem.getByteBuffer().getInt(idOffset + (Integer) hidden(idItem, "bb_pos")) : 0, (char[]) this.username, index * 2);
            MetadataItem lengthItem = (MetadataItem) call(item, "getMetadataItem");
            int codepointsOffset = (Integer) call(lengthItem, "__offset", 16);
            int codepointsLength;
            if (codepointsOffset != 0) {
                int position = codepointsOffset + (Integer) hidden(lengthItem, "bb_pos");
                int vectorStart = lengthItem.getByteBuffer().getInt(position) + position;
                codepointsLength = lengthItem.getByteBuffer().getInt(vectorStart);
            } else {
                codepointsLength = 0;
            }
            // A zero or negative length rejects the whole list with IllegalArgumentException;
            // failArgument always throws, so the throw after it is never reached.
            if (codepointsLength <= 0) {
                failArgument("invalid metadata codepoint length");
                throw null;
            }
            Object rootNode = this.password;
            MetadataItem sizeItem = (MetadataItem) call(item, "getMetadataItem");
            int sizeOffset = (Integer) call(sizeItem, "__offset", 16);
            int codepointsSize;
            if (sizeOffset != 0) {
                int position = sizeOffset + (Integer) hidden(sizeItem, "bb_pos");
                int vectorStart = sizeItem.getByteBuffer().getInt(position) + position;
                codepointsSize = sizeItem.getByteBuffer().getInt(vectorStart);
            } else {
                codepointsSize = 0;
            }
            // The entry is inserted into the node tree over indexes 0 to size - 1, so a
            // two-element sequence covers indexes 0 and 1.
            call(rootNode, "put", item, 0, codepointsSize - 1);
        }
    }

    /**
     * Stores a parameters parser in the map held by client, keyed by ProtoParametersSerialization
     * plus the parser's object identifier. A repeat key is accepted only when stored and new
     * parser are equal in both directions, and the stored one is kept; otherwise
     * GeneralSecurityException is thrown.
     */
    public void registerKeyParser(ParametersParser keyParser) throws GeneralSecurityException {
        Object registryKey = make("com.google.crypto.tink.internal.SerializationRegistry$ParserIndex", ProtoParametersSerialization.class, keyParser.getObjectIdentifier());
        HashMap map = (HashMap) this.client;
        if (!map.containsKey(registryKey)) {
            map.put(registryKey, keyParser);
            return;
        }
        ParametersParser keyParser2 = (ParametersParser) map.get(registryKey);
        if (!keyParser2.equals(keyParser) || !keyParser.equals(keyParser2)) {
            throw new GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + registryKey);
        }
    }

    /**
     * Same rule as registerKeyParser, but keyed with ProtoKeySerialization and stored in the key
     * parser map held by username.
     */
    public void registerParser(KeyParser parser) throws GeneralSecurityException {
        Object registryKey = make("com.google.crypto.tink.internal.SerializationRegistry$ParserIndex", ProtoKeySerialization.class, parser.getObjectIdentifier());
        HashMap map = (HashMap) this.username;
        if (!map.containsKey(registryKey)) {
            map.put(registryKey, parser);
            return;
        }
        KeyParser parser2 = (KeyParser) map.get(registryKey);
        if (!parser2.equals(parser) || !parser.equals(parser2)) {
            throw new GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + registryKey);
        }
    }

    /**
     * Adds one key's primitive to the map in username, grouped by output prefix. The checks run in
     * order: a null username counts as already built, at least one primitive must be given, and
     * the key must be ENABLED.
     */
    public void addPrimitive(Object fullPrimitive, Object primitive, Keyset.Key keyTemplate, boolean isPrimary) throws GeneralSecurityException {
        if (this.username == null) {
            failState("addPrimitive cannot be called after build");
            return;
        }
        if (fullPrimitive == null && primitive == null) {
            failSecurity("at least one of the `fullPrimitive` or `primitive` must be set");
            return;
        }
        if (keyTemplate.getStatus() != KeyStatusType.ENABLED) {
            failSecurity("only ENABLED key is allowed");
            return;
        }
        ConcurrentHashMap primitives = (ConcurrentHashMap) this.username;
        Integer keyId = keyTemplate.getKeyId();
        // RAW keys carry no id requirement, so the key is parsed with a null id; every other
        // prefix type requires the key's own id.
        Integer idRequirement = keyTemplate.getOutputPrefixType() == OutputPrefixType.RAW ? null : keyId;
        // Parsing goes through the global registry with a legacy fallback, and
        // InsecureSecretKeyAccess grants it access to the secret key material.
        Key keyInfo = MutableSerializationRegistry.globalInstance().parseKeyWithLegacyFallback(ProtoKeySerialization.create(keyTemplate.getKeyData().getTypeUrl(), keyTemplate.getKeyData().getValue(), keyTemplate.getKeyData().getKeyMaterialType(), keyTemplate.getOutputPrefixType(), idRequirement), InsecureSecretKeyAccess.get());
        // The prefix follows the OutputPrefixType enum order: ordinal 1 (TINK) gives byte 1 then
        // the 4-byte big-endian key id, ordinals 2 (LEGACY) and 4 (CRUNCHY) give byte 0 then the
        // id, 3 (RAW) the empty prefix, and any other value fails. Example: TINK with id 258 gives
        // 01 00 00 01 02.
        int iOrdinal = keyTemplate.getOutputPrefixType().ordinal();
        byte[] prefix;
        if (iOrdinal != 1) {
            if (iOrdinal != 2) {
                if (iOrdinal == 3) {
                    prefix = CryptoFormat.RAW_PREFIX;
                } else {
                    if (iOrdinal != 4) {
                        failSecurity("unknown output prefix type");
                        return;
                    }
                    prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(keyTemplate.getKeyId()).array();
                }
            } else {
                prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(keyTemplate.getKeyId()).array();
            }
        } else {
            prefix = ByteBuffer.allocate(5).put((byte) 1).putInt(keyTemplate.getKeyId()).array();
        }

        PrimitiveSet.Entry entry = (PrimitiveSet.Entry) make(PrimitiveSet.Entry.class.getName(), fullPrimitive, primitive, prefix, keyTemplate.getStatus(), keyTemplate.getOutputPrefixType(), keyTemplate.getKeyId(), keyTemplate.getKeyData().getTypeUrl(), keyInfo);
        ArrayList entries = new ArrayList<>();
        entries.add(entry);
        byte[] identifier = entry.getIdentifier();
        // The map key is built from a copy of the identifier bytes; a null identifier is passed
        // through as null.
        Object prefixKey = make("com.google.crypto.tink.PrimitiveSet$Prefix", identifier != null ? Arrays.copyOf(identifier, identifier.length) : null);
        // put first installs a one-entry list; if a list was already there, it is replaced by the
        // old entries plus this one, so keys sharing a prefix keep insertion order. Stored lists
        // are unmodifiable, so each add builds a new list.
        List listPut = (List) primitives.put(prefixKey, Collections.unmodifiableList(entries));
        if (listPut != null) {
            ArrayList arrayList = new ArrayList<>();
            arrayList.addAll(listPut);
            arrayList.add(entry);
            primitives.put(prefixKey, Collections.unmodifiableList(arrayList));
        }
        // Only one primary is allowed, and the entry is already in the map when a second primary
        // throws IllegalStateException.
        if (isPrimary) {
            if (this.password == null) {
                this.password = entry;
                return;
            }
            throw new IllegalStateException("you cannot set two primary primitives");
        }
    }

    /**
     * Keeps an immutable copy of source, or an empty list for null, so later changes to the
     * caller's list do not show here; the other three values are stored as given.
     */
    public IptvProviderClient(List source, Object first, Object second, Object third) {
        ImmutableList sourceBuilder;
        if (source != null) {
            sourceBuilder = ImmutableList.copyOf(source);
        } else {
            ImmutableList sourceHolder = ImmutableList.of();
            sourceBuilder = sourceHolder;
        }
        this.host = sourceBuilder;
        this.username = first;
        this.password = second;
        this.client = third;
    }

    /**
     * The removal happens under the instance lock and promotion after it, so freed slots are
     * refilled at once; a call absent from the deque is an AssertionError and promotion is then
     * skipped.
     */
    public void finishCall(ArrayDeque deque, Object obj) {
        synchronized (this) {
            if (!deque.remove(obj)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        promoteAndExecuteCalls();
    }

    /**
     * Returns one available base URL, or null when filterAvailable leaves none, choosing randomly
     * by weight among those sharing the best priority.
     */
    public BaseUrl pickWeighted(List candidates) {
        HashMap<List<Pair<Object, Integer>>, BaseUrl> cumulativeWeightCache = (HashMap) this.password;

        ArrayList availableCandidates = filterAvailable(candidates);

        // With no available candidate Iterables.getFirst returns null, with one it returns that
        // one, and no random number is drawn.
        if (availableCandidates.size() < 2) {
            // Optimization: don't prepare any data structure if there is no actual choice to be made.
            return (BaseUrl) Iterables.getFirst(availableCandidates, null);
        }

        // Sorting puts the smallest priority value first, with ties ordered by service location,
        // so the group collected next is the leading run of equal priorities in a stable order;
        // this matters because that group list is the cache key.
        Collections.sort(availableCandidates, (first, second) -> compareBaseUrl((BaseUrl) first, (BaseUrl) second));

        // Each element pairs a candidate's service location with its weight, and the list as a
        // whole identifies the group in the cache.
        ArrayList candidatesWithNeighbor = new ArrayList<>();

        // Find candidates with same priority
        int highestPriority = ((BaseUrl) availableCandidates.get(0)).priority;
        int candidateIndex = 0;
        while (candidateIndex < availableCandidates.size()) {
            BaseUrl candidate = (BaseUrl) availableCandidates.get(candidateIndex);
            if (highestPriority != candidate.priority) {
                // A lone candidate at the best priority is returned directly; when all candidates
                // share one priority the loop ends without reaching this check.
                if (candidatesWithNeighbor.size() == 1) {
                    // There is no selection to make so avoid computing data structures.
                    return (BaseUrl) availableCandidates.get(0);
                }
                break;
            }

            candidatesWithNeighbor.add(new Pair(candidate.serviceLocation, Integer.valueOf(candidate.weight)));
            candidateIndex++;
        }

        // The pick is cached per group of equal-priority candidates.
        BaseUrl pickedCandidate = cumulativeWeightCache.get(candidatesWithNeighbor);
        // Once a group has been picked from, the same candidate is returned every later time that
        // exact group appears; a change in exclusions or weights changes the group and therefore
        // the key.
        if (pickedCandidate == null) {
            // Sum the weights of the candidates to pick from.
            List candidatesToPick = availableCandidates.subList(0, candidatesWithNeighbor.size());
            int totalWeight = 0;
            for (int index = 0; index < candidatesToPick.size(); index++) {
                totalWeight += ((BaseUrl) candidatesToPick.get(index)).weight;
            }

            // Pick a weighted random candidate.
            int point = ((Random) this.client).nextInt(totalWeight);
            int cumulativeWeight = 0;
            for (int index = 0; index < candidatesToPick.size(); index++) {
                pickedCandidate = (BaseUrl) candidatesToPick.get(index);
                cumulativeWeight += pickedCandidate.weight;
                if (point < cumulativeWeight) {
                    break;
                }
                if (index == candidatesToPick.size() - 1) {
                    pickedCandidate = (BaseUrl) Iterables.getLast(candidatesToPick);
                }
            }

            cumulativeWeightCache.put(candidatesWithNeighbor, pickedCandidate);
        }

        return pickedCandidate;
    }

    /**
     * Moves waiting async calls from the ready deque in username to the running deque in password,
     * then runs each on a shared thread pool. Under the lock it stops once 64 calls run and skips
     * calls whose host already has 5 in flight, leaving them queued for a later promotion.
     */
    public void promoteAndExecuteCalls() {
        byte[] emptyBytes = okhttp3.internal.Util.EMPTY_BYTE_ARRAY;
        List list = new ArrayList<>();
        synchronized (this) {
            Iterator iterator = ((ArrayDeque) this.username).iterator();
            while (iterator.hasNext()) {
                RealCall.AsyncCall asyncCall = (RealCall.AsyncCall) iterator.next();
                if (((ArrayDeque) this.password).size() >= 64) {
                    break;
                }
                // The per-host counter is shared by calls to the same host; it is raised here
                // under the lock as the call leaves the ready deque, and lowered again in
                // onCallFinished.
                if (asyncCall.getCallsPerHost().get() < 5) {
                    iterator.remove();
                    asyncCall.getCallsPerHost().incrementAndGet();
                    list.add(asyncCall);
                    ((ArrayDeque) this.password).add(asyncCall);
                }
            }
            synchronized (this) {
                ((ArrayDeque) this.password).size();
                ((ArrayDeque) this.client).size();
            }
        }
        // Calls are handed to the pool outside the lock, so starting threads and any failure
        // callback never hold it.
        int size = list.size();
        for (int index = 0; index < size; index++) {
            RealCall.AsyncCall asyncCall2 = (RealCall.AsyncCall) list.get(index);
            ThreadPoolExecutor threadPoolExecutor;
            synchronized (this) {
                // The pool is created on first use with no core threads, no upper bound and a 60
                // second idle timeout, and its SynchronousQueue hands each call straight to a
                // thread, so concurrency is limited by the 64 and 5 caps rather than by the pool.
                if (this.host == null) {
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> synchronousQueue = new SynchronousQueue<>();
                    StringBuilder sb = new StringBuilder();
                    sb.append(okhttp3.internal.Util.okHttpName);
                    sb.append(" Dispatcher");
                    this.host = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, timeUnit, synchronousQueue, okhttp3.internal.Util.threadFactory(sb.toString(), false));
                }
                threadPoolExecutor = (ThreadPoolExecutor) this.host;
            }
            RealCall realCall = asyncCall2.getCall();
            okhttp3.Dispatcher dispatcher = realCall.getClient().dispatcher();
            byte[] emptyBytes2 = okhttp3.internal.Util.EMPTY_BYTE_ARRAY;
            try {
                try {
                    threadPoolExecutor.execute(asyncCall2);
                    // A call accepted by the pool skips the finishing step below.
                    continue;
                } catch (RejectedExecutionException rejected) {
                    // A rejected call is failed with an InterruptedIOException caused by the
                    // rejection, its callback's onFailure runs, and it is then marked finished on
                    // the dispatcher of its client.
                    InterruptedIOException interruptedIOException = new InterruptedIOException("executor rejected");
                    interruptedIOException.initCause(rejected);
                    realCall.noMoreExchanges$okhttp(interruptedIOException);
                    ((okhttp3.Callback) hidden(asyncCall2, "responseCallback")).onFailure(realCall, interruptedIOException);
                }
            } catch (Throwable failure) {
                // Any other throwable also marks the call finished before it propagates.
                realCall.getClient().dispatcher().finished$okhttp(asyncCall2);
                throw failure;
            }
            realCall.getClient().dispatcher().finished$okhttp(asyncCall2);
        }
    }

    /**
     * The host count drops before finishCall promotes, so a call waiting for the same host can
     * start in that same promotion.
     */
    public void onCallFinished(RealCall.AsyncCall asyncCall) {
        asyncCall.getCallsPerHost().decrementAndGet();
        finishCall((ArrayDeque) this.password, asyncCall);
    }

    /**
     * Shows the panel with a title, a body and up to three actions, each a kotlin Pair of button
     * label and the value given to ActionClickListener2. Example: two actions show the first two
     * buttons and hide the third with GONE; actions beyond the third are ignored.
     */
    public static void bindPanel(IptvProviderClient pannelloD, String titolo, String testo, List actions) {
        ((TextView) pannelloD.username).setText(titolo);
        ((TextView) pannelloD.password).setText(testo);
        ((View) pannelloD.host).setVisibility(View.VISIBLE);
        Iterable iterable = (List) pannelloD.client;
        int index = 0;
        for (Object obj : iterable) {
            int nextIndex = index + 1;
            // index only turns negative after wrapping past Integer.MAX_VALUE; failArithmetic
            // always throws, so the following throw is never reached.
            if (index < 0) {
                failArithmetic("Index overflow has happened.");
                throw null;
            }
            Button button = (Button) obj;
            kotlin.Pair action = (kotlin.Pair) CollectionsKt.getOrNull(actions, index);
            if (action == null) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText((CharSequence) action.getFirst());
                button.setOnClickListener(new ActionClickListener2(action, 1));
            }
            index = nextIndex;
        }
        // Focus the first visible button
        for (Object next : iterable) {
            // If no button is visible, nothing requests focus.
            if (((Button) next).getVisibility() == View.VISIBLE) {
                View view = (Button) next;
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Turns a Title into a HomeElement with watch progress and a category name. Progress is looked
     * up by the (type, id) pair and an absent entry gives position 0 and duration 0; a category
     * not in categoryNames gives an empty category, and the last argument is always empty.
     */
    public static HomeElement toHomeElement(Title title, LinkedHashMap categoryNames, Map progressByKey) {
        Long zero = 0L;
        kotlin.Pair progress = (kotlin.Pair) progressByKey.get(new kotlin.Pair(title.getType(), title.getId()));
        if (progress == null) {
            progress = new kotlin.Pair(zero, zero);
        }
        long position = ((Number) progress.getFirst()).longValue();
        long duration = ((Number) progress.getSecond()).longValue();
        String name = ActivityNavigator.stripLanguagePrefix(title.getName());
        String rawCategoryName = (String) categoryNames.get(title.getCategory());
        String categoryName;
        if (rawCategoryName != null) {
            categoryName = ActivityNavigator.stripLanguagePrefix(rawCategoryName);
        } else {
            categoryName = null;
        }
        String category = categoryName == null ? "" : categoryName;
        return new HomeElement(title.getType(), title.getId(), name, title.getCover(), category, title.getExtension(), title.getRating(), position, duration, title.getStreamUrl(), "");
    }

    /**
     * Reads the next JSON value as an int, choosing the branch by the token kind from
     * JsonTokenMapping: kind 1 is read with nextNull and gives 0, kind 2 is read as a string and
     * parsed after trimming, so " 42 " gives 42 and "abc" gives 0, kind 3 tries nextInt, and any
     * other kind is skipped and gives 0.
     */
    public static int readInt(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        int tokenCase;
        if (token == null) {
            tokenCase = -1;
        } else {
            tokenCase = JsonTokenMapping.$SwitchMap$android$util$JsonToken[token.ordinal()];
        }
        int fallback = 0;
        if (tokenCase != 1) {
            if (tokenCase != 2) {
                if (tokenCase != 3) {
                    reader.skipValue();
                    return 0;
                }
                try {
                    return reader.nextInt();
                } catch (Exception notInt) {
                    try {
                        // The cast truncates toward zero, so 3.7 becomes 3, and values beyond the
                        // int range saturate at Integer.MAX_VALUE or MIN_VALUE; if nextDouble also
                        // throws, 0 is returned.
                        fallback = (int) reader.nextDouble();
                    } catch (Exception notNumber) {
                    }
                    return fallback;
                }
            }
            String text = reader.nextString();
            Integer parsed = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) text).toString());
            if (parsed != null) {
                return parsed;
            }
            return 0;
        }
        reader.nextNull();
        return 0;
    }

    /**
     * Drops every entry whose Long value is at or before now; keys are collected first and removed
     * afterwards because removing during the entrySet loop would throw
     * ConcurrentModificationException. Example: now 1000 with values 900, 1000 and 1500 leaves
     * only the 1500 entry.
     */
    public static void removeExpired(long now, HashMap map) {
        ArrayList expired = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if ((Long) entry.getValue() <= now) {
                expired.add(entry.getKey());
            }
        }
        for (int index = 0; index < expired.size(); index++) {
            map.remove(expired.get(index));
        }
    }

    /**
     * A line counts as decorative when, after trimming, it contains "###", starts with "===", or
     * holds no letter or digit at all. Example: "-----" and a whitespace-only line are decorative,
     * "=== News ===" is decorative by its prefix, and "News" is not.
     */
    public static boolean isDecorativeLine(String line) {
        String trimmed = StringsKt.trim((CharSequence) line).toString();
        if (!StringsKt.contains(trimmed, "###", false) && !StringsKt.startsWith(trimmed, "===", false)) {
            for (int index = 0; index < trimmed.length(); index++) {
                if (Character.isLetterOrDigit(trimmed.charAt(index))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the next JSON value as a string: kind 1 is read with nextNull and gives "", kinds 2
     * and 3 come back from nextString, kind 4 from nextBoolean as "true" or "false", and any other
     * kind is skipped and gives "".
     */
    public static String readString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        int tokenCase;
        if (token == null) {
            tokenCase = -1;
        } else {
            tokenCase = JsonTokenMapping.$SwitchMap$android$util$JsonToken[token.ordinal()];
        }
        if (tokenCase != 1) {
            if (tokenCase != 2 && tokenCase != 3) {
                if (tokenCase != 4) {
                    reader.skipValue();
                    return "";
                }
                return String.valueOf(reader.nextBoolean());
            }
            return reader.nextString();
        }
        reader.nextNull();
        return "";
    }

    /**
     * Builds base/movie/user/password/id.ext, where an empty extension becomes mp4: stream 123
     * with "" ends in 123.mp4 and with "mkv" in 123.mkv. Each part is one path segment, so
     * buildUrl percent-encodes characters such as '/' in the password.
     */
    public String buildMovieUrl(int streamId, String extension) {
        return buildUrl(Arrays.asList(new String[]{"movie", (String) username, (String) password,
                streamId + "." + String.valueOf(extension.length() == 0 ? "mp4" : extension)}), Collections.emptyMap());
    }

    /**
     * Same layout as the movie URL but under "live" and always ending in .m3u8.
     */
    public String buildLiveM3u8Url(int streamId) {
        return buildUrl(Arrays.asList(new String[]{"live", (String) username, (String) password, streamId + ".m3u8"}), Collections.emptyMap());
    }

    /**
     * Purges expired exclusions from both maps on the elapsedRealtime clock, then keeps, in input
     * order, the candidates whose service location and priority are both not excluded; an excluded
     * priority removes every candidate at that priority.
     */
    public ArrayList filterAvailable(List candidates) {
        long now = SystemClock.elapsedRealtime();
        HashMap excludedLocations = (HashMap) host;
        removeExpired(now, excludedLocations);
        HashMap excludedPriorities = (HashMap) this.username;
        removeExpired(now, excludedPriorities);
        ArrayList available = new ArrayList<>();
        for (int index = 0; index < candidates.size(); index++) {
            BaseUrl candidate = (BaseUrl) candidates.get(index);
            if (!excludedLocations.containsKey(candidate.serviceLocation) && !excludedPriorities.containsKey(candidate.priority)) {
                available.add(candidate);
            }
        }
        return available;
    }

    /**
     * Checks the four fields as key size (host), tag size (username), hash type (password) and
     * variant (client); each must be set. The key needs at least 16 bytes, and the tag from 10
     * bytes up to the hash's output length: 20 for SHA1, 28 for SHA224, 32 for SHA256, 48 for
     * SHA384, 64 for SHA512. Example: SHA256 with tag 33 throws and with tag 32 passes.
     */
    public HmacParameters build() throws GeneralSecurityException {
        Integer keySize = (Integer) host;
        if (keySize == null) {
            failSecurity("key size is not set");
            return null;
        }
        if (this.username == null) {
            failSecurity("tag size is not set");
            return null;
        }
        if (this.password == null) {
            failSecurity("hash type is not set");
            return null;
        }
        if (client == null) {
            failSecurity("variant is not set");
            return null;
        }
        if (keySize.intValue() < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes",
                    (Integer) host));
        }
        Integer tagSize = (Integer) this.username;
        int tagBytes = tagSize;
        HmacParameters.HashType hashType = (HmacParameters.HashType) this.password;
        if (tagBytes < 10) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes",
                    tagSize));
        }
        if (hashType == HmacParameters.HashType.SHA1) {
            if (tagBytes > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                        tagSize));
            }
        } else if (hashType == HmacParameters.HashType.SHA224) {
            if (tagBytes > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                        tagSize));
            }
        } else if (hashType == HmacParameters.HashType.SHA256) {
            if (tagBytes > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                        tagSize));
            }
        } else if (hashType == HmacParameters.HashType.SHA384) {
            if (tagBytes > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                        tagSize));
            }
        } else {
            // Any hash type other than the five checked ones is rejected here.
            if (hashType != HmacParameters.HashType.SHA512) {
                failSecurity("unknown hash type; must be SHA256, SHA384 or SHA512");
                return null;
            }
            if (tagBytes > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                        tagSize));
            }
        }
        // The checked values reach the HmacParameters constructor in the order key size, tag size,
        // variant, hash type.
        return (HmacParameters) make(HmacParameters.class.getName(), (Integer) host, (Integer) this.username, (HmacParameters.Variant) client, (HmacParameters.HashType) this.password);
    }

    /**
     * Builds an absolute URL with each list element as one encoded path segment and each map entry
     * as a query parameter in the map's iteration order. Base, user and password must all be
     * non-blank even for URLs that use neither, and surrounding spaces and trailing slashes are
     * removed before one '/' is added, so bases ending in one or several slashes give the same
     * result.
     */
    public String buildUrl(List pathSegments, Map queryParameters) {
        String baseAddress = (String) host;
        if (StringsKt.isBlank(baseAddress) || StringsKt.isBlank((String) username) || StringsKt.isBlank((String) password)) {
            throw new InvalidInputException2("Configurazione del provider incompleta");
        }
        String base = StringsKt.trimEnd(StringsKt.trim((CharSequence) baseAddress).toString(), '/') + "/";
        HttpUrl baseUrl = null;
        try {
            HttpUrl.Builder parser = new HttpUrl.Builder();
            // parse$okhttp throws IllegalArgumentException for a base it cannot read, such as one
            // without an http or https scheme, and that leaves baseUrl null for the
            // provider-address error below.
            parser.parse$okhttp(null, base);
            baseUrl = parser.build();
        } catch (IllegalArgumentException ignored) {
        }
        if (baseUrl == null) {
            throw new InvalidInputException2("Indirizzo del provider non valido");
        }
        HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
        for (String segment : (List<String>) pathSegments) {
            urlBuilder.addPathSegment(segment);
        }
        for (Map.Entry entry : (Set<Map.Entry>) queryParameters.entrySet()) {
            urlBuilder.addQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
        return urlBuilder.build().toString();
    }

    /**
     * Turns one sample of bitmap subtitle sections into cues, output as a single CuesWithTiming.
     * Each section is a type byte and a 2-byte length; palette (20), bitmap data (21) and
     * placement (22) sections fill the CueBuilder, and an end section (128) turns the gathered
     * state into a bitmap cue and resets it.
     */
    @Override
    public void parse(byte[] data, int offset, int length, SubtitleParser.OutputOptions outputOptions, Consumer<CuesWithTiming> output) {
        CueBuilder cueBuilder = (CueBuilder) this.password;
        ParsableByteArray inflatedBuffer = (ParsableByteArray) this.username;
        ParsableByteArray buffer = (ParsableByteArray) host;
        // The limit is offset + length and reading starts at offset, so only the given slice of
        // data is parsed.
        buffer.reset(data, offset + length);
        buffer.setPosition(offset);
        // The Inflater is created on the first call and reused for later ones.
        if (this.client == null) {
            this.client = new Inflater();
        }
        Inflater inflater = (Inflater) this.client;
        String utilConstant = Util.DEVICE_DEBUG_INFO;
        // 0x78 marks a zlib-compressed payload
        if (buffer.bytesLeft() > 0 && buffer.peekUnsignedByte() == 120 && Util.inflate(buffer, inflatedBuffer, inflater)) {
            buffer.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
        }
        // State left from an earlier call is cleared so a cue never mixes sections from two
        // samples; the palette values stay, but colorsSet false keeps them unused until a palette
        // section arrives.
        cueBuilder.planeWidth = 0;
        int[] palette = cueBuilder.colors;
        ParsableByteArray bitmapData = cueBuilder.bitmapData;
        cueBuilder.planeHeight = 0;
        cueBuilder.bitmapX = 0;
        cueBuilder.bitmapY = 0;
        cueBuilder.bitmapWidth = 0;
        cueBuilder.bitmapHeight = 0;
        bitmapData.reset(0);
        cueBuilder.colorsSet = false;
        ArrayList cues = new ArrayList<>();
        // Three bytes is the smallest section header, so shorter trailing data is ignored.
        while (buffer.bytesLeft() >= 3) {
            int limit = buffer.limit();
            int sectionType = buffer.readUnsignedByte();
            int sectionLength = buffer.readUnsignedShort();
            int nextSectionPosition = buffer.getPosition() + sectionLength;
            Cue cue;
            // A section claiming more bytes than remain ends the loop by jumping to the limit, and
            // cues already found are still output.
            if (nextSectionPosition > limit) {
                buffer.setPosition(limit);
                cue = null;
            } else {
                if (sectionType != 128) {
                    switch (sectionType) {
                        case 20: {
                            // A palette section is 2 header bytes then 5 bytes per entry (index,
                            // Y, Cr, Cb, alpha), so its length leaves remainder 2 modulo 5; for
                            // example length 12 gives 12 / 5 = 2 entries. Other lengths skip the
                            // section.
                            if (sectionLength % 5 != 2) {
                                break;
                            }
                            buffer.skipBytes(2);
                            // Entries the section does not list stay 0, which is fully transparent
                            // black.
                            Arrays.fill(palette, 0);
                            int entryCount = sectionLength / 5;
                            for (int entry = 0; entry < entryCount; entry++) {
                                int entryIndex = buffer.readUnsignedByte();
                                int luma = buffer.readUnsignedByte();
                                int chromaRed = buffer.readUnsignedByte();
                                int chromaBlue = buffer.readUnsignedByte();
                                int alpha = buffer.readUnsignedByte();
                                if (entryIndex >= palette.length) {
                                    continue;
                                }
                                // Converts YCrCb to RGB with the BT.601 coefficients, clamps each
                                // channel to 0..255 and packs alpha, red, green and blue as ARGB.
                                // Example: Y, Cr and Cb all 128 give gray 0x808080 under the
                                // entry's alpha.
                                double y = luma;
                                double cr = chromaRed - 128;
                                double cb = chromaBlue - 128;
                                int alphaRedGreen = alpha << 24 | Util.constrainValue((int) (1.402 * cr + y), 0, 255) << 16
                                        | Util.constrainValue((int) (y - 0.34414 * cb - cr * 0.71414), 0, 255) << 8;
                                palette[entryIndex] = Util.constrainValue((int) (cb * 1.772 + y), 0, 255) | alphaRedGreen;
                            }
                            cueBuilder.colorsSet = true;
                            break;
                        }
                        case 21: {
                            if (sectionLength < 4) {
                                break;
                            }
                            buffer.skipBytes(3);
                            // The top bit of this byte marks the first fragment of a bitmap; only
                            // that fragment carries the 3-byte total length and the width and
                            // height, and later fragments append to the same buffer.
                            boolean firstFragment = (0x80 & buffer.readUnsignedByte()) != 0;
                            int remaining = sectionLength - 4;
                            if (firstFragment) {
                                // The first fragment needs 7 more bytes after the flag: 3 for the
                                // length and 4 for the size.
                                if (remaining < 7) {
                                    break;
                                }
                                int totalLength = buffer.readUnsignedInt24();
                                if (totalLength < 4) {
                                    break;
                                }
                                cueBuilder.bitmapWidth = buffer.readUnsignedShort();
                                cueBuilder.bitmapHeight = buffer.readUnsignedShort();
                                // The stored total includes the 4 size bytes, so the pixel data is
                                // 4 bytes shorter and bitmapData is sized to exactly that; a total
                                // of 1004 gives 1000 data bytes.
                                totalLength -= 4;
                                bitmapData.reset(totalLength);
                                // The 11 bytes consumed so far are the 3 skipped, the flag, the
                                // 3-byte length and the 4 size bytes.
                                remaining = sectionLength - 11;
                            }
                            int position = bitmapData.getPosition();
                            int dataLimit = bitmapData.limit();
                            if (position < dataLimit && remaining > 0) {
                                // Only what fits is copied, so surplus bytes in a fragment are
                                // dropped, and the buffer position records how much has arrived;
                                // the end section compares it with the limit to tell that the
                                // bitmap is complete.
                                int count = Math.min(remaining, dataLimit - position);
                                buffer.readBytes(bitmapData.getData(), position, count);
                                bitmapData.setPosition(position + count);
                            }
                            break;
                        }
                        case 22:
                            // Placement sections shorter than 19 bytes are skipped; otherwise
                            // plane width and height are read, 11 bytes skipped, then the bitmap's
                            // x and y.
                            if (sectionLength < 19) {
                                break;
                            }
                            cueBuilder.planeWidth = buffer.readUnsignedShort();
                            cueBuilder.planeHeight = buffer.readUnsignedShort();
                            buffer.skipBytes(11);
                            cueBuilder.bitmapX = buffer.readUnsignedShort();
                            cueBuilder.bitmapY = buffer.readUnsignedShort();
                            break;
                        default:
                            break;
                    }
                    cue = null;
                } else {
                    int bitmapLimit;
                    // A cue is built only when plane and bitmap sizes are non-zero, every bitmap
                    // byte has arrived and a palette was set; otherwise the end section only
                    // resets state.
                    if (cueBuilder.planeWidth != 0 && cueBuilder.planeHeight != 0 && cueBuilder.bitmapWidth != 0 && cueBuilder.bitmapHeight != 0
                            && (bitmapLimit = bitmapData.limit()) != 0 && bitmapData.getPosition() == bitmapLimit && cueBuilder.colorsSet) {
                        bitmapData.setPosition(0);
                        int pixelCount = cueBuilder.bitmapWidth * cueBuilder.bitmapHeight;
                        int[] pixels = new int[pixelCount];
                        int pixelIndex = 0;
                        // Run-length decoding of palette indices
                        while (pixelIndex < pixelCount) {
                            int colorIndex = bitmapData.readUnsignedByte();
                            int nextPixelIndex;
                            // A non-zero byte is one pixel of that palette color.
                            if (colorIndex != 0) {
                                nextPixelIndex = pixelIndex + 1;
                                pixels[pixelIndex] = palette[colorIndex];
                            } else {
                                // After a 0 byte, another 0 ends a line and writes nothing;
                                // otherwise bit 0x40 makes the run length 14 bits using the next
                                // byte, and bit 0x80 takes the color from a following byte instead
                                // of palette entry 0. Example: 00 83 07 writes 3 pixels of entry
                                // 7, and 00 45 10 writes 1296 pixels of entry 0.
                                int switchBits = bitmapData.readUnsignedByte();
                                if (switchBits == 0) {
                                    continue;
                                }
                                int runLength = (switchBits & 0x40) == 0 ? switchBits & 0x3f : (switchBits & 0x3f) << 8 | bitmapData.readUnsignedByte();
                                int color = (switchBits & 0x80) == 0 ? palette[0] : palette[bitmapData.readUnsignedByte()];
                                // A run is cut at the end of the bitmap so it never writes past
                                // the pixel array.
                                nextPixelIndex = Math.min(runLength + pixelIndex, pixelCount);
                                Arrays.fill(pixels, pixelIndex, nextPixelIndex, color);
                            }
                            pixelIndex = nextPixelIndex;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(pixels, cueBuilder.bitmapWidth, cueBuilder.bitmapHeight, Bitmap.Config.ARGB_8888);
                        float horizontalPosition = cueBuilder.bitmapX;
                        float planeWidth = cueBuilder.planeWidth;
                        float verticalPosition = cueBuilder.bitmapY;
                        float planeHeight = cueBuilder.planeHeight;
                        float widthFraction = cueBuilder.bitmapWidth / planeWidth;
                        float heightFraction = cueBuilder.bitmapHeight / planeHeight;
                        // Position and size are fractions of the plane measured from the bitmap's
                        // top-left corner: x 480 on a 1920-wide plane gives position 0.25, and a
                        // 960-wide bitmap gives size 0.5; height is scaled the same way.
                        cue = new Cue.Builder().setBitmap(bitmap).setLine(verticalPosition / planeHeight, Cue.LINE_TYPE_FRACTION).setLineAnchor(Cue.ANCHOR_TYPE_START)
                                .setPosition(horizontalPosition / planeWidth).setPositionAnchor(Cue.ANCHOR_TYPE_START).setSize(widthFraction).setBitmapHeight(heightFraction).build();
                    } else {
                        cue = null;
                    }
                    // Every end section resets state whether or not a cue was built, so the next
                    // cue needs its own sections.
                    cueBuilder.planeWidth = 0;
                    cueBuilder.planeHeight = 0;
                    cueBuilder.bitmapX = 0;
                    cueBuilder.bitmapY = 0;
                    cueBuilder.bitmapWidth = 0;
                    cueBuilder.bitmapHeight = 0;
                    bitmapData.reset(0);
                    cueBuilder.colorsSet = false;
                }
                // Jumping to the section's declared end keeps parsing aligned when a branch read
                // fewer bytes or skipped the section.
                buffer.setPosition(nextSectionPosition);
            }
            if (cue != null) {
                cues.add(cue);
            }
        }
        // Start time and duration are left as C.TIME_UNSET, and an empty cue list is still output.
        output.accept(new CuesWithTiming(cues, C.TIME_UNSET, C.TIME_UNSET));
    }

    /**
     * Finds the wrapper whose wrapped mode is this exact object in the list held by password,
     * skipping null slots; if none matches, one is created with the Context in username and
     * appended, so the list only grows and the search is linear.
     */
    public SupportActionModeWrapper getActionModeWrapper(androidx.appcompat.view.ActionMode mode) {
        ArrayList wrappers = (ArrayList) this.password;
        int size = wrappers.size();
        for (int index = 0; index < size; index++) {
            SupportActionModeWrapper wrapper = (SupportActionModeWrapper) wrappers.get(index);
            if (wrapper != null && hidden(wrapper, "mWrappedObject") == mode) {
                return wrapper;
            }
        }
        SupportActionModeWrapper wrapper = new SupportActionModeWrapper((Context) username, mode);
        wrappers.add(wrapper);
        return wrapper;
    }

    /**
     * Runs a blocking GET on the calling thread with a fixed User-Agent, passes the UTF-8 body to
     * parser and returns its result. A status outside 200..299 throws ProviderHttpException with
     * the code, an absent body throws IllegalStateException, and every throwable, checked or not,
     * leaves through rethrow unchanged.
     */
    public Object fetchJson(String url, Function1 parser) {
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("User-Agent", "StreamPlayer/1.0 (Android TV)");
            Request request = requestBuilder.build();
            OkHttpClient httpClient = (OkHttpClient) this.client;
            Response response = new RealCall(httpClient, request, false).execute();
            Object result;
            try {
                if (!response.isSuccessful()) {
                    throw new ProviderHttpException(response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IllegalStateException("risposta vuota");
                }
                JsonReader jsonReader = new JsonReader(new InputStreamReader(body.source().inputStream(), "UTF-8"));
                try {
                    result = parser.invoke(jsonReader);
                } catch (Throwable failure) {
                    CloseableKt.closeFinally(jsonReader, failure);
                    throw failure;
                }
                // The reader is closed before the response. On failure, each one is passed to
                // closeFinally with the failure, then the failure is rethrown.
                jsonReader.close();
            } catch (Throwable failure) {
                CloseableKt.closeFinally(response, failure);
                throw failure;
            }
            response.close();
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * 2 is media3's Format.CUE_REPLACEMENT_BEHAVIOR_REPLACE, so each parse output replaces the
     * cues shown before it.
     */
    @Override
    public int getCueReplacementBehavior() {
        return 2;
    }

    /**
     * Forwards a click to the framework callback in host, reusing the mode's wrapper from the list
     * and wrapping the item anew on every call.
     */
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        return ((ActionMode.Callback) host).onActionItemClicked(getActionModeWrapper(mode), new MenuItemWrapperICS((Context) username, (SupportMenuItem) item));
    }

    /**
     * Menu wrappers are cached per menu in the SimpleArrayMap held by client, so repeated calls
     * for one menu hand the callback the same wrapper.
     */
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        ActionMode.Callback callback = (ActionMode.Callback) host;
        SupportActionModeWrapper wrapper = getActionModeWrapper(mode);
        SimpleArrayMap wrappedMenus = (SimpleArrayMap) this.client;
        Menu wrappedMenu = (Menu) wrappedMenus.getOrDefault(menu, null);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapperICS((Context) username, (SupportMenu) menu);
            wrappedMenus.put(menu, wrappedMenu);
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu);
    }

    /**
     * Builds player_api.php with username, password and action as query parameters in that order,
     * since the LinkedHashMap keeps insertion order; addQueryParameter encodes each value.
     */
    public String buildApiUrl(String action) {
        List pathSegments = Collections.singletonList("player_api.php");
        kotlin.Pair[] parameters = new kotlin.Pair[3];
        String user = (String) this.username;
        parameters[0] = new kotlin.Pair("username", user);
        String secret = (String) this.password;
        parameters[1] = new kotlin.Pair("password", secret);
        parameters[2] = new kotlin.Pair("action", action);
        Map query = new LinkedHashMap<>(4);
        for (int index = 0; index < 3; index++) {
            kotlin.Pair parameter = parameters[index];
            query.put(parameter.getFirst(), parameter.getSecond());
        }
        return buildUrl(pathSegments, query);
    }

    /**
     * Builds base/timeshift/user/password/minutes/start/id.ts with the start formatted as
     * year-month-day:hour-minute in the default time zone using US digits. Durations below 1,
     * including 0 and negatives, become "1".
     */
    public String buildTimeshiftUrl(int streamId, int durationMinutes, long startMillis) {
        String start = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(new Date(startMillis));
        return buildUrl(Arrays.asList(new String[]{"timeshift", (String) username, (String) password,
                String.valueOf(durationMinutes < 1 ? 1 : durationMinutes), start, streamId + ".ts"}), Collections.emptyMap());
    }

    /**
     * Same layout as buildLiveM3u8Url but ending in .ts.
     */
    public String buildLiveTsUrl(int streamId) {
        return buildUrl(Arrays.asList(new String[]{"live", (String) username, (String) password, streamId + ".ts"}), Collections.emptyMap());
    }

    // BaseUrlExclusionList.compareBaseUrl: by priority, then by service location.
    private static int compareBaseUrl(BaseUrl first, BaseUrl second) {
        // Ascending order puts the smallest priority value first, which pickWeighted treats as the
        // best.
        int byPriority = Integer.compare(first.priority, second.priority);
        return byPriority != 0 ? byPriority : first.serviceLocation.compareTo(second.serviceLocation);
    }

    // The library pieces above use members that the served libraries keep private or
    // package-private; these reach them by name.
    private static Object hidden(Object target, String name) {
        // Searches the runtime class and then each superclass for the first declared field with
        // that name and reads it after setAccessible(true), so private fields of a parent are
        // found; when no class has it, an IllegalStateException wrapping NoSuchFieldException is
        // thrown.
        try {
            for (Class type = target.getClass(); type != null; type = type.getSuperclass()) {
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        return field.get(target);
                    }
                }
            }
            throw new NoSuchFieldException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses the first declared method with the given name and argument count, walking up from the
     * runtime class; overloads with equal counts are not told apart. invoke unboxes arguments, so
     * call(x, "__offset", 6) reaches an int parameter, and an exception thrown by the method
     * itself comes out unwrapped through rethrow.
     */
    private static Object call(Object target, String name, Object... args) {
        try {
            for (Class type = target.getClass(); type != null; type = type.getSuperclass()) {
                for (java.lang.reflect.Method method : type.getDeclaredMethods()) {
                    if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    }
                }
            }
            throw new NoSuchMethodException(name);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the class by binary name, so nested classes are written with '$', and uses the first
     * declared constructor with a matching parameter count; types are not compared, so a wrong
     * match throws IllegalArgumentException from newInstance, while exceptions from the
     * constructor itself come out unwrapped.
     */
    private static Object make(String className, Object... args) {
        try {
            for (java.lang.reflect.Constructor constructor : Class.forName(className).getDeclaredConstructors()) {
                if (constructor.getParameterTypes().length == args.length) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                }
            }
            throw new NoSuchMethodException(className);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // The library's outlined throw helpers: each always throws, so the statement after a call is
    // never reached.
    private static void failSecurity(String message) throws GeneralSecurityException {
        throw new GeneralSecurityException(message);
    }

    private static void failState(String message) {
        throw new IllegalStateException(message);
    }

    private static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    private static void failArithmetic(String message) {
        throw new ArithmeticException(message);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so a checked throwable passes without a
        // throws clause, and the unchecked cast does nothing at run time; the RuntimeException
        // return type lets callers write throw rethrow(x) so the statement ends there.
        throw (T) thrown;
    }
}
