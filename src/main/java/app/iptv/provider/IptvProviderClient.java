package app.iptv.provider;

import a1.c_2;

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

import b1.a0_2;
import b1.p0_2;

import app.iptv.provider.a_2;

import app.ui.ActionClickListener2;
import app.ui.ActivityNavigator;
import app.ui.HomeElement;
import app.ui.InvalidInputException2;
import app.ui.JsonTokenMapping;
import app.ui.ProviderHttpException;
import app.ui.Title;

import d5.k_2;

import e7.m_2;
import e7.n_2;
import e7.x_2;

import i7.g_2;

import it.sylavan.app.ElencoActivity;
import it.sylavan.app.R;

import ui.viewtree.v_2;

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

import k.d0_2;
import k.u_2;

import l5.d_2;

import app.text.j_2;
import app.text.q_2;
import app.text.r_2;

import p5.e1_2;
import p5.q1_2;
import p5.y0_2;

import q0.p_2;

import t5.f_2;

import u5.i;

import y2.l_2;

import y4.e0_2;
import y4.g0_2;

/**
 * The four public fields have no fixed role. Each constructor fills them with different objects,
 * and each method casts them to the types its own constructor stored. Calling a method on an
 * instance built by a different constructor fails with ClassCastException.
 */
public final class IptvProviderClient implements l_2 {

    public Object host;
    public Object username;
    public Object password;
    public Object client;

    public IptvProviderClient(String host, String username, String password) {
        this.host = host;
        this.username = username;
        this.password = password;
        e7.q_2 clientBuilder = new e7.q_2();
        clientBuilder.a(20L);
        clientBuilder.b(180L);
        this.client = new e7.r_2(clientBuilder);
    }

    public IptvProviderClient(View panel) {
        host = panel;
        username = (TextView) panel.findViewById(R.id.pannello_titolo);
        password = (TextView) panel.findViewById(R.id.pannello_testo);
        View[] buttons = new Button[3];
        buttons[0] = panel.findViewById(R.id.tasto_primo);
        buttons[1] = panel.findViewById(R.id.tasto_secondo);
        buttons[2] = panel.findViewById(R.id.tasto_terzo);
        client = u5.j_2.s0(buttons);
    }

    /**
     * Each map is a shallow copy, so later registrations on this instance do not change the
     * snapshot.
     */
    public IptvProviderClient(k5.t_2 registrySnapshot) {
        this.host = new HashMap<>(registrySnapshot.a);
        this.username = new HashMap<>(registrySnapshot.b);
        this.password = new HashMap<>(registrySnapshot.c);
        this.client = new HashMap<>(registrySnapshot.d);
    }

    /**
     * 3 sets up the call queues: username holds ready calls, password running calls, client a
     * third queue, and host is filled later with the executor. 7 sets up weighted selection. 8
     * sets up registry maps. Anything else sets up the subtitle buffers.
     */
    public IptvProviderClient(int typeSize) {
        switch (typeSize) {
            case 3:
                this.username = new ArrayDeque<>();
                this.password = new ArrayDeque<>();
                this.client = new ArrayDeque<>();
                return;
            case 7:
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
                this.host = new a0_2();
                this.username = new a0_2();
                this.password = new a_2();
                return;
        }
    }

    public IptvProviderClient() {
    }

    public IptvProviderClient(Typeface typeface, r0.b_2 metadataList) {
        this.client = typeface;
        this.host = metadataList;
        this.password = new p_2(1024);
        int listOffset = metadataList.a(6);
        int glyphCount;
        if (listOffset != 0) {
            // The field offset points to a stored relative offset. The vector length is the int at
            // position plus that offset.
            int position = listOffset + metadataList.f;
            int vectorStart = ((ByteBuffer) metadataList.i).getInt(position) + position;
            glyphCount = ((ByteBuffer) metadataList.i).getInt(vectorStart);
        } else {
            glyphCount = 0;
        }
        // Two chars are reserved per entry, enough for any code point, including supplementary
        // ones.
        this.username = new char[glyphCount * 2];
        int itemsOffset = metadataList.a(6);
        int itemCount;
        if (itemsOffset != 0) {
            int position = itemsOffset + metadataList.f;
            int vectorStart = ((ByteBuffer) metadataList.i).getInt(position) + position;
            itemCount = ((ByteBuffer) metadataList.i).getInt(vectorStart);
        } else {
            itemCount = 0;
        }
        for (int index = 0; index < itemCount; index++) {
            q0.l_2 item = new q0.l_2(this, index);
            v_2 idItem = item.b();
            int idOffset = idItem.a(4);
            // A code point outside the BMP fills both slots; otherwise the second slot stays zero.
            Character.toChars(idOffset != 0 ? ((ByteBuffer) idItem.i).getInt(idOffset + idItem.f) : 0, (char[]) this.username, index * 2);
            v_2 lengthItem = item.b();
            int codepointsOffset = lengthItem.a(16);
            int codepointsLength;
            if (codepointsOffset != 0) {
                int position = codepointsOffset + lengthItem.f;
                int vectorStart = ((ByteBuffer) lengthItem.i).getInt(position) + position;
                codepointsLength = ((ByteBuffer) lengthItem.i).getInt(vectorStart);
            } else {
                codepointsLength = 0;
            }
            // Every entry must have at least one code point, or an error is raised.
            if (codepointsLength <= 0) {
                l5.b_2.f("invalid metadata codepoint length");
                throw null;
            }
            p_2 rootNode = (p_2) this.password;
            v_2 sizeItem = item.b();
            int sizeOffset = sizeItem.a(16);
            int codepointsSize;
            if (sizeOffset != 0) {
                int position = sizeOffset + sizeItem.f;
                int vectorStart = ((ByteBuffer) sizeItem.i).getInt(position) + position;
                codepointsSize = ((ByteBuffer) sizeItem.i).getInt(vectorStart);
            } else {
                codepointsSize = 0;
            }
            // The entry is inserted over code point indices 0 to size - 1.
            rootNode.a(item, 0, codepointsSize - 1);
        }
    }

    public void registerKeyParser(k5.k_2 keyParser) throws GeneralSecurityException {
        k5.r_2 registryKey = new k5.r_2(k5.q_2.class, keyParser.a);
        HashMap map = (HashMap) this.client;
        if (!map.containsKey(registryKey)) {
            map.put(registryKey, keyParser);
            return;
        }
        k5.k_2 keyParser2 = (k5.k_2) map.get(registryKey);
        // Re-registering under an existing key is a no-op only when both parsers are equal in both
        // directions; otherwise it is reported.
        if (!keyParser2.equals(keyParser) || !keyParser.equals(keyParser2)) {
            c_2.t("Attempt to register non-equal parser for already existing object of type: ", registryKey);
        }
    }

    public void registerParser(k5.a_2 parser) throws GeneralSecurityException {
        k5.r_2 registryKey = new k5.r_2(k5.p_2.class, parser.a);
        HashMap map = (HashMap) this.username;
        if (!map.containsKey(registryKey)) {
            map.put(registryKey, parser);
            return;
        }
        k5.a_2 parser2 = (k5.a_2) map.get(registryKey);
        if (!parser2.equals(parser) || !parser.equals(parser2)) {
            c_2.t("Attempt to register non-equal parser for already existing object of type: ", registryKey);
        }
    }

    public void addPrimitive(Object fullPrimitive, Object primitive, e1_2 keyTemplate, boolean isPrimary) throws GeneralSecurityException {
        // username is cleared after build, so adding afterwards is reported.
        if (this.username == null) {
            l5.b_2.n("addPrimitive cannot be called after build");
            return;
        }
        if (fullPrimitive == null && primitive == null) {
            c_2.j("at least one of the `fullPrimitive` or `primitive` must be set");
            return;
        }
        if (keyTemplate.D() != y0_2.ENABLED) {
            c_2.j("only ENABLED key is allowed");
            return;
        }
        ConcurrentHashMap primitives = (ConcurrentHashMap) this.username;
        Integer keyId = keyTemplate.B();
        // RAW keys carry no id requirement; every other prefix type is bound to the key id.
        Integer idRequirement = keyTemplate.C() == q1_2.RAW ? null : keyId;
        d5.b_2 keyInfo = k5.j_2.b.a(k5.p_2.c(keyTemplate.A().B(), keyTemplate.A().C(), keyTemplate.A().A(), keyTemplate.C(), idRequirement));
        int iOrdinal = keyTemplate.C().ordinal();
        byte[] prefix;
        if (iOrdinal != 1) {
            if (iOrdinal != 2) {
                if (iOrdinal == 3) {
                    prefix = d5.b_2.a;
                } else {
                    if (iOrdinal != 4) {
                        c_2.j("unknown output prefix type");
                        return;
                    }
                    // The prefix is one marker byte plus the key id as a 4-byte big-endian int.
                    // For example, id 258 gives 00 00 00 01 02; the branch below uses marker 1
                    // instead.
                    prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(keyTemplate.B()).array();
                }
            } else {
                prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(keyTemplate.B()).array();
            }
        } else {
            prefix = ByteBuffer.allocate(5).put((byte) 1).putInt(keyTemplate.B()).array();
        }

        k_2 entry = new k_2(fullPrimitive, primitive, prefix, keyTemplate.D(), keyTemplate.C(), keyTemplate.B(), keyTemplate.A().B(), keyInfo);
        ArrayList entries = new ArrayList<>();
        entries.add(entry);
        byte[] identifier = entry.c;
        // The key copies the prefix, so later changes to entry.c cannot move the entry in the map.
        d5.l_2 prefixKey = new d5.l_2(identifier != null ? Arrays.copyOf(identifier, identifier.length) : null);
        // The new single-entry list is stored first, then merged with any previous list. Entries
        // sharing a prefix accumulate in insertion order, and stored lists are replaced, never
        // mutated.
        List listPut = (List) primitives.put(prefixKey, Collections.unmodifiableList(entries));
        if (listPut != null) {
            ArrayList arrayList = new ArrayList<>();
            arrayList.addAll(listPut);
            arrayList.add(entry);
            primitives.put(prefixKey, Collections.unmodifiableList(arrayList));
        }
        if (isPrimary) {
            // Only the first primary is kept; a second one is reported.
            if (this.password == null) {
                this.password = entry;
                return;
            }
            l5.b_2.n("you cannot set two primary primitives");
        }
    }

    public IptvProviderClient(y4.v0_2 source, c1.k_2 first, c1.k_2 second, c1.k_2 third) {
        g0_2 sourceBuilder;
        if (source != null) {
            sourceBuilder = g0_2.o(source);
        } else {
            e0_2 sourceHolder = g0_2.g;
            sourceBuilder = y4.v0_2.j;
        }
        this.host = sourceBuilder;
        this.username = first;
        this.password = second;
        this.client = third;
    }

    public void finishCall(ArrayDeque deque, Object obj) {
        synchronized (this) {
            // A call finished twice, or never started, raises AssertionError. Promotion runs only
            // after the lock is released.
            if (!deque.remove(obj)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        promoteAndExecuteCalls();
    }

    public k1.b_2 pickWeighted(List candidates) {
        HashMap<List<Pair<Object, Integer>>, k1.b_2> cumulativeWeightCache = (HashMap) this.password;

        ArrayList availableCandidates = filterAvailable(candidates);

        if (availableCandidates.size() < 2) {
            // Optimization: don't prepare any data structure if there is no actual choice to be made.
            return (k1.b_2) y4.q_2.i(availableCandidates, null);
        }

        // After sorting, only the leading run of candidates sharing the first candidate's priority
        // c is considered.
        Collections.sort(availableCandidates, new g0.b_2(4));

        ArrayList candidatesWithNeighbor = new ArrayList<>();

        // Find candidates with same priority
        int highestPriority = ((k1.b_2) availableCandidates.get(0)).c;
        int candidateIndex = 0;
        while (candidateIndex < availableCandidates.size()) {
            k1.b_2 candidate = (k1.b_2) availableCandidates.get(candidateIndex);
            if (highestPriority != candidate.c) {
                // The group has a single member, so no random pick or cache entry is needed.
                if (candidatesWithNeighbor.size() == 1) {
                    // There is no selection to make so avoid computing data structures.
                    return (k1.b_2) availableCandidates.get(0);
                }
                break;
            }

            candidatesWithNeighbor.add(new Pair(candidate.b, Integer.valueOf(candidate.d)));
            candidateIndex++;
        }

        // The pick is cached per group of equal-priority candidates.
        k1.b_2 pickedCandidate = cumulativeWeightCache.get(candidatesWithNeighbor);
        if (pickedCandidate == null) {
            // Sum the weights of the candidates to pick from.
            List candidatesToPick = availableCandidates.subList(0, candidatesWithNeighbor.size());
            int totalWeight = 0;
            for (int index = 0; index < candidatesToPick.size(); index++) {
                totalWeight += ((k1.b_2) candidatesToPick.get(index)).d;
            }

            // Pick a weighted random candidate.
            int point = ((Random) this.client).nextInt(totalWeight);
            int cumulativeWeight = 0;
            for (int index = 0; index < candidatesToPick.size(); index++) {
                pickedCandidate = (k1.b_2) candidatesToPick.get(index);
                cumulativeWeight += pickedCandidate.d;
                if (point < cumulativeWeight) {
                    break;
                }
                // If point is never below the running sum, the last candidate is used.
                if (index == candidatesToPick.size() - 1) {
                    pickedCandidate = (k1.b_2) y4.q_2.j(candidatesToPick);
                }
            }

            cumulativeWeightCache.put(candidatesWithNeighbor, pickedCandidate);
        }

        return pickedCandidate;
    }

    public void promoteAndExecuteCalls() {
        byte[] emptyBytes = f7.b_2.a_3;
        List list = new ArrayList<>();
        synchronized (this) {
            Iterator iterator = ((ArrayDeque) this.username).iterator();
            while (iterator.hasNext()) {
                g_2 asyncCall = (g_2) iterator.next();
                // The 64-call limit is checked before the per-call limit. Once 64 calls are
                // running, the scan stops and every later call stays queued in order.
                if (((ArrayDeque) this.password).size() >= 64) {
                    break;
                }
                // A call whose counter g is already 5 or more stays in the ready queue and is
                // retried on the next promotion. Its counter is incremented when it moves to
                // running.
                if (asyncCall.g.get() < 5) {
                    iterator.remove();
                    asyncCall.g.incrementAndGet();
                    list.add(asyncCall);
                    ((ArrayDeque) this.password).add(asyncCall);
                }
            }
            synchronized (this) {
                ((ArrayDeque) this.password).size();
                ((ArrayDeque) this.client).size();
            }
        }
        // Calls are started outside the lock, so executor work and failure callbacks never run
        // while this dispatcher is held.
        int size = list.size();
        for (int index = 0; index < size; index++) {
            g_2 asyncCall2 = (g_2) list.get(index);
            ThreadPoolExecutor threadPoolExecutor;
            synchronized (this) {
                if (this.host == null) {
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> synchronousQueue = new SynchronousQueue<>();
                    StringBuilder sb = new StringBuilder();
                    sb.append(f7.b_2.g);
                    sb.append(" Dispatcher");
                    // The executor is created lazily. It has no core threads, no thread limit and
                    // a 60-second idle timeout. Its SynchronousQueue hands each call straight to a
                    // thread.
                    this.host = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, timeUnit, synchronousQueue, new f7.a_2(sb.toString(), false));
                }
                threadPoolExecutor = (ThreadPoolExecutor) this.host;
            }
            i7.j_2 realCall = asyncCall2.h;
            IptvProviderClient dispatcher = realCall.f.f;
            byte[] emptyBytes2 = f7.b_2.a_3;
            try {
                try {
                    threadPoolExecutor.execute(asyncCall2);
                    // On successful submission, the call's own completion is responsible for
                    // onCallFinished.
                    continue;
                } catch (RejectedExecutionException rejected) {
                    // A rejected call is failed with an InterruptedIOException. It is then
                    // finished here, which also removes it from the running queue.
                    InterruptedIOException interruptedIOException = new InterruptedIOException("executor rejected");
                    interruptedIOException.initCause(rejected);
                    realCall.i(interruptedIOException);
                    asyncCall2.f.C(interruptedIOException);
                }
            } catch (Throwable failure) {
                realCall.f.f.onCallFinished(asyncCall2);
                throw failure;
            }
            realCall.f.f.onCallFinished(asyncCall2);
        }
    }

    public void onCallFinished(g_2 asyncCall) {
        // The counter is decremented before removal, so the promotion triggered by finishCall
        // already sees the freed slot.
        asyncCall.g.decrementAndGet();
        finishCall((ArrayDeque) this.password, asyncCall);
    }

    public static void bindPanel(IptvProviderClient pannelloD, String titolo, String testo, List actions) {
        ((TextView) pannelloD.username).setText(titolo);
        ((TextView) pannelloD.password).setText(testo);
        ((View) pannelloD.host).setVisibility(View.VISIBLE);
        Iterable iterable = (List) pannelloD.client;
        int index = 0;
        for (Object obj : iterable) {
            int nextIndex = index + 1;
            if (index < 0) {
                u5.j_2.w0();
                throw null;
            }
            Button button = (Button) obj;
            // Buttons are matched to actions by position. Buttons beyond the action list are
            // hidden, and actions beyond the buttons are ignored.
            f_2 action = (f_2) i.E0(actions, index);
            if (action == null) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText((CharSequence) action.f);
                button.setOnClickListener(new ActionClickListener2(action, 1));
            }
            index = nextIndex;
        }
        // Focus the first visible button
        for (Object next : iterable) {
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

    public static HomeElement toHomeElement(Title title, LinkedHashMap categoryNames, Map progressByKey) {
        Long zero = 0L;
        f_2 progress = (f_2) progressByKey.get(new f_2(title.kind, title.id));
        // Titles with no saved progress get position and duration 0.
        if (progress == null) {
            progress = new f_2(zero, zero);
        }
        long position = ((Number) progress.f).longValue();
        long duration = ((Number) progress.g).longValue();
        int listMode = ElencoActivity.listMode;
        String name = ActivityNavigator.cleanText(title.name);
        String rawCategoryName = (String) categoryNames.get(title.categoryId);
        String categoryName;
        if (rawCategoryName != null) {
            categoryName = ActivityNavigator.cleanText(rawCategoryName);
        } else {
            categoryName = null;
        }
        // A category missing from the map becomes an empty string.
        String category = categoryName == null ? "" : categoryName;
        return new HomeElement(title.kind, title.id, name, title.logo, category, title.info, title.details, position, duration, title.extra, 1024);
    }

    public static int readInt(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        int tokenCase;
        if (token == null) {
            tokenCase = -1;
        } else {
            // After mapping, case 1 is null, case 2 a string, case 3 a number. Other tokens are
            // skipped and read as 0.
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
                        // A number that nextInt rejects is read as a double and truncated toward
                        // zero, so 2.9 gives 2. If that fails too, the result is 0.
                        fallback = (int) reader.nextDouble();
                    } catch (Exception notNumber) {
                    }
                    return fallback;
                }
            }
            String text = reader.nextString();
            // String values are trimmed before parsing; unparseable text gives 0.
            Integer parsed = q_2.F(j_2.j0(text).toString());
            if (parsed != null) {
                return parsed;
            }
            return 0;
        }
        reader.nextNull();
        return 0;
    }

    /**
     * Map values are deadlines. An entry at exactly now counts as expired.
     */
    public static void removeExpired(long now, HashMap map) {
        // Keys are collected first, because removing during entrySet iteration would throw
        // ConcurrentModificationException.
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

    public static boolean isDecorativeLine(String line) {
        String trimmed = j_2.j0(line).toString();
        // Lines passing the "###" or "===" checks, and lines with no letter or digit, count as
        // decorative. An empty line therefore counts as decorative too.
        if (!j_2.N(trimmed, "###", false) && !r_2.L(trimmed, "===", false)) {
            for (int index = 0; index < trimmed.length(); index++) {
                if (Character.isLetterOrDigit(trimmed.charAt(index))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String readString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        int tokenCase;
        if (token == null) {
            tokenCase = -1;
        } else {
            tokenCase = JsonTokenMapping.$SwitchMap$android$util$JsonToken[token.ordinal()];
        }
        if (tokenCase != 1) {
            // Null and unknown tokens give an empty string; booleans give "true" or "false";
            // strings and numbers are returned as written.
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

    public String buildMovieUrl(int streamId, String extension) {
        // An empty extension falls back to mp4. Credentials form part of the path.
        return buildUrl(u5.j_2.s0(new String[]{"movie", (String) username, (String) password,
                streamId + "." + String.valueOf(extension.length() == 0 ? "mp4" : extension)}), u5.r_2.f);
    }

    public String buildLiveM3u8Url(int streamId) {
        return buildUrl(u5.j_2.s0(new String[]{"live", (String) username, (String) password, streamId + ".m3u8"}), u5.r_2.f);
    }

    public ArrayList filterAvailable(List candidates) {
        // Exclusion values are elapsedRealtime deadlines. Entries whose deadline is reached are
        // purged before filtering.
        long now = SystemClock.elapsedRealtime();
        HashMap excludedLocations = (HashMap) host;
        removeExpired(now, excludedLocations);
        HashMap excludedPriorities = (HashMap) this.username;
        removeExpired(now, excludedPriorities);
        ArrayList available = new ArrayList<>();
        for (int index = 0; index < candidates.size(); index++) {
            k1.b_2 candidate = (k1.b_2) candidates.get(index);
            // A candidate is excluded when its location b or its priority c has a live exclusion.
            if (!excludedLocations.containsKey(candidate.b) && !excludedPriorities.containsKey(candidate.c)) {
                available.add(candidate);
            }
        }
        return available;
    }

    public l5.k_2 build() throws GeneralSecurityException {
        Integer keySize = (Integer) host;
        if (keySize == null) {
            c_2.j("key size is not set");
            return null;
        }
        if (this.username == null) {
            c_2.j("tag size is not set");
            return null;
        }
        if (this.password == null) {
            c_2.j("hash type is not set");
            return null;
        }
        if (client == null) {
            c_2.j("variant is not set");
            return null;
        }
        // Keys shorter than 16 bytes are rejected.
        if (keySize.intValue() < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes",
                    (Integer) host));
        }
        Integer tagSize = (Integer) this.username;
        int tagBytes = tagSize;
        d_2 hashType = (d_2) this.password;
        // Tags must be at least 10 bytes. The upper bound is the digest size of the chosen hash:
        // 20, 28, 32, 48 or 64 bytes.
        if (tagBytes < 10) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes",
                    tagSize));
        }
        if (hashType == d_2.g) {
            if (tagBytes > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                        tagSize));
            }
        } else if (hashType == d_2.h) {
            if (tagBytes > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                        tagSize));
            }
        } else if (hashType == d_2.i) {
            if (tagBytes > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                        tagSize));
            }
        } else if (hashType == d_2.j) {
            if (tagBytes > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                        tagSize));
            }
        } else {
            if (hashType != d_2.k) {
                c_2.j("unknown hash type; must be SHA256, SHA384 or SHA512");
                return null;
            }
            if (tagBytes > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                        tagSize));
            }
        }
        return new l5.k_2((Integer) host, (Integer) this.username, (d_2) client, (d_2) this.password);
    }

    public String buildUrl(List pathSegments, Map queryParameters) {
        String baseAddress = (String) host;
        // Host, username and password must all be non-blank, or no URL is built.
        if (j_2.W(baseAddress) || j_2.W((String) username) || j_2.W((String) password)) {
            throw new InvalidInputException2("Configurazione del provider incompleta");
        }
        // k0 strips '/' from the trimmed address and one '/' is appended, so relative segments
        // resolve beneath it.
        String base = j_2.k0(j_2.j0(baseAddress).toString(), '/') + "/";
        n_2 baseUrl = null;
        try {
            m_2 parser = new m_2();
            parser.d(null, base);
            baseUrl = parser.b();
        } catch (IllegalArgumentException ignored) {
        }
        if (baseUrl == null) {
            throw new InvalidInputException2("Indirizzo del provider non valido");
        }
        m_2 urlBuilder = baseUrl.f();
        for (String segment : (List<String>) pathSegments) {
            // Each segment is added separately, so slashes or dots inside a segment are handled by
            // the builder, not split here.
            urlBuilder.e(segment, 0, segment.length(), false, false);
        }
        for (Map.Entry entry : (Set<Map.Entry>) queryParameters.entrySet()) {
            urlBuilder.a((String) entry.getKey(), (String) entry.getValue());
        }
        return urlBuilder.b().h;
    }

    @Override
    public void i(byte[] data, int offset, int length, y2.k_2 outputOptions, b1.i output) {
        a_2 cueBuilder = (a_2) this.password;
        a0_2 inflatedBuffer = (a0_2) this.username;
        a0_2 buffer = (a0_2) host;
        buffer.K(offset + length, data);
        buffer.M(offset);
        if (this.client == null) {
            this.client = new Inflater();
        }
        Inflater inflater = (Inflater) this.client;
        String utilConstant = p0_2.a;
        // 0x78 marks a zlib-compressed payload
        if (buffer.a() > 0 && buffer.j() == 120 && p0_2.J(buffer, inflatedBuffer, inflater)) {
            buffer.K(inflatedBuffer.c, inflatedBuffer.a);
        }
        // All cue state is reset at the start of each sample, so no palette or fragment carries
        // over from a previous call.
        cueBuilder.d = 0;
        int[] palette = cueBuilder.b;
        a0_2 bitmapData = cueBuilder.a;
        cueBuilder.e = 0;
        cueBuilder.f = 0;
        cueBuilder.g = 0;
        cueBuilder.h = 0;
        cueBuilder.i = 0;
        bitmapData.J(0);
        cueBuilder.c = false;
        ArrayList cues = new ArrayList<>();
        // Each section needs at least 3 bytes: a 1-byte type and a 2-byte length.
        while (buffer.a() >= 3) {
            int limit = buffer.c;
            int sectionType = buffer.z();
            int sectionLength = buffer.G();
            int nextSectionPosition = buffer.b + sectionLength;
            a1.b_2 cue;
            // A section claiming more bytes than remain stops decoding. The read position jumps to
            // the limit, so the loop ends.
            if (nextSectionPosition > limit) {
                buffer.M(limit);
                cue = null;
            } else {
                if (sectionType != 128) {
                    switch (sectionType) {
                        case 20: {
                            // The palette payload is 2 header bytes plus 5-byte entries. Any other
                            // length is ignored.
                            if (sectionLength % 5 != 2) {
                                break;
                            }
                            buffer.N(2);
                            Arrays.fill(palette, 0);
                            // The integer division drops the 2 header bytes. For example, a
                            // 12-byte section gives 2 entries.
                            int entryCount = sectionLength / 5;
                            for (int entry = 0; entry < entryCount; entry++) {
                                int entryIndex = buffer.z();
                                int luma = buffer.z();
                                int chromaRed = buffer.z();
                                int chromaBlue = buffer.z();
                                int alpha = buffer.z();
                                // Entries whose index does not fit the palette array are read but
                                // dropped, keeping the buffer aligned.
                                if (entryIndex >= palette.length) {
                                    continue;
                                }
                                double y = luma;
                                double cr = chromaRed - 128;
                                double cb = chromaBlue - 128;
                                // Each entry is converted from YCbCr to RGB, each channel clamped
                                // to 0..255, and packed as ARGB with the entry's alpha in the high
                                // byte.
                                int alphaRedGreen = alpha << 24 | p0_2.i((int) (1.402 * cr + y), 0, 255) << 16
                                        | p0_2.i((int) (y - 0.34414 * cb - cr * 0.71414), 0, 255) << 8;
                                palette[entryIndex] = p0_2.i((int) (cb * 1.772 + y), 0, 255) | alphaRedGreen;
                            }
                            cueBuilder.c = true;
                            break;
                        }
                        case 21: {
                            if (sectionLength < 4) {
                                break;
                            }
                            buffer.N(3);
                            // The high bit of this byte marks the first fragment of the object
                            // data.
                            boolean firstFragment = (0x80 & buffer.z()) != 0;
                            int remaining = sectionLength - 4;
                            if (firstFragment) {
                                if (remaining < 7) {
                                    break;
                                }
                                // The first fragment carries a 3-byte total length that includes
                                // the 4 bytes of width and height read next. That is why 4 is
                                // subtracted before sizing bitmapData.
                                int totalLength = buffer.C();
                                if (totalLength < 4) {
                                    break;
                                }
                                cueBuilder.h = buffer.G();
                                cueBuilder.i = buffer.G();
                                totalLength -= 4;
                                bitmapData.J(totalLength);
                                // 11 = 4 bytes already skipped or read + 3 bytes of total length +
                                // 4 bytes of width and height.
                                remaining = sectionLength - 11;
                            }
                            int position = bitmapData.b;
                            int dataLimit = bitmapData.c;
                            // Copying is capped at the capacity declared by the first fragment, so
                            // extra fragment bytes are skipped rather than overflowing.
                            if (position < dataLimit && remaining > 0) {
                                int count = Math.min(remaining, dataLimit - position);
                                buffer.k(bitmapData.a, position, count);
                                bitmapData.M(position + count);
                            }
                            break;
                        }
                        case 22:
                            // Only sections of at least 19 bytes are read: plane width and height,
                            // 11 skipped bytes, then horizontal and vertical position.
                            if (sectionLength < 19) {
                                break;
                            }
                            cueBuilder.d = buffer.G();
                            cueBuilder.e = buffer.G();
                            buffer.N(11);
                            cueBuilder.f = buffer.G();
                            cueBuilder.g = buffer.G();
                            break;
                        default:
                            break;
                    }
                    cue = null;
                } else {
                    int bitmapLimit;
                    // A cue is produced only when plane size, bitmap size and palette are all set
                    // and every declared bitmap byte has arrived (read position equals limit).
                    // Otherwise the end section just discards the partial state.
                    if (cueBuilder.d != 0 && cueBuilder.e != 0 && cueBuilder.h != 0 && cueBuilder.i != 0
                            && (bitmapLimit = bitmapData.c) != 0 && bitmapData.b == bitmapLimit && cueBuilder.c) {
                        bitmapData.M(0);
                        int pixelCount = cueBuilder.h * cueBuilder.i;
                        int[] pixels = new int[pixelCount];
                        int pixelIndex = 0;
                        // Run-length decoding of palette indices
                        while (pixelIndex < pixelCount) {
                            int colorIndex = bitmapData.z();
                            int nextPixelIndex;
                            if (colorIndex != 0) {
                                nextPixelIndex = pixelIndex + 1;
                                pixels[pixelIndex] = palette[colorIndex];
                            } else {
                                int switchBits = bitmapData.z();
                                if (switchBits == 0) {
                                    continue;
                                }
                                // Bit 0x40 selects a 14-bit run length: the low 6 bits followed by
                                // the next byte. For example, 0x45 then 0x10 gives (5 << 8) | 16 =
                                // 1296 pixels; without 0x40 the run is only the low 6 bits.
                                int runLength = (switchBits & 0x40) == 0 ? switchBits & 0x3f : (switchBits & 0x3f) << 8 | bitmapData.z();
                                // Bit 0x80 means a palette index byte follows; otherwise the run
                                // uses palette[0].
                                int color = (switchBits & 0x80) == 0 ? palette[0] : palette[bitmapData.z()];
                                // Runs are clipped at pixelCount, so an overlong run cannot write
                                // past the bitmap.
                                nextPixelIndex = Math.min(runLength + pixelIndex, pixelCount);
                                Arrays.fill(pixels, pixelIndex, nextPixelIndex, color);
                            }
                            pixelIndex = nextPixelIndex;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(pixels, cueBuilder.h, cueBuilder.i, Bitmap.Config.ARGB_8888);
                        float horizontalPosition = cueBuilder.f;
                        float planeWidth = cueBuilder.d;
                        float verticalPosition = cueBuilder.g;
                        float planeHeight = cueBuilder.e;
                        // Size and position become fractions of the plane. For example, a 960-wide
                        // bitmap at x=480 on a 1920-wide plane gives position 0.25 and width 0.5.
                        float widthFraction = cueBuilder.h / planeWidth;
                        float heightFraction = cueBuilder.i / planeHeight;
                        cue = new a1.b_2(null, null, null, bitmap, verticalPosition / planeHeight, 0, 0, horizontalPosition / planeWidth, 0,
                                Integer.MIN_VALUE, -3.4028235E38F, widthFraction, heightFraction, false, -16777216, Integer.MIN_VALUE, 0.0F, 0);
                    } else {
                        cue = null;
                    }
                    // State is cleared after every end section, whether or not a cue was emitted.
                    cueBuilder.d = 0;
                    cueBuilder.e = 0;
                    cueBuilder.f = 0;
                    cueBuilder.g = 0;
                    cueBuilder.h = 0;
                    cueBuilder.i = 0;
                    bitmapData.J(0);
                    cueBuilder.c = false;
                }
                buffer.M(nextSectionPosition);
            }
            if (cue != null) {
                cues.add(cue);
            }
        }
        output.accept(new y2.a_2(-9223372036854775807L, -9223372036854775807L, cues));
    }

    public j.f_2 getActionModeWrapper(j.a_2 mode) {
        ArrayList wrappers = (ArrayList) this.password;
        int size = wrappers.size();
        for (int index = 0; index < size; index++) {
            j.f_2 wrapper = (j.f_2) wrappers.get(index);
            // One wrapper is kept per action mode and reused; the list only grows.
            if (wrapper != null && wrapper.b == mode) {
                return wrapper;
            }
        }
        j.f_2 wrapper = new j.f_2((Context) username, mode);
        wrappers.add(wrapper);
        return wrapper;
    }

    public Object fetchJson(String url, g6.l_2 parser) {
        try {
            e3.i requestBuilder = new e3.i();
            requestBuilder.h(url);
            requestBuilder.c("User-Agent", "StreamPlayer/1.0 (Android TV)");
            k5.p_2 request = requestBuilder.b();
            e7.r_2 httpClient = (e7.r_2) this.client;
            e7.v_2 response = new i7.j_2(httpClient, request).e();
            Object result;
            try {
                // A non-successful status becomes ProviderHttpException carrying the status code.
                if (!response.c()) {
                    throw new ProviderHttpException(response.i);
                }
                x_2 body = response.l;
                // A missing body is reported as an error instead of being parsed as empty JSON.
                if (body == null) {
                    throw new IllegalStateException("risposta vuota");
                }
                JsonReader jsonReader = new JsonReader(new InputStreamReader(body.s().q(), "UTF-8"));
                try {
                    result = parser.invoke(jsonReader);
                } catch (Throwable failure) {
                    com.bumptech.glide.c_2.k(jsonReader, failure);
                    throw failure;
                }
                // The reader is closed before the response. On failure, each one is passed to
                // c_2.k with the failure, then the failure is rethrown.
                jsonReader.close();
            } catch (Throwable failure) {
                com.bumptech.glide.c_2.k(response, failure);
                throw failure;
            }
            response.close();
            return result;
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException escape unchanged even though this method
            // declares none.
            throw rethrow(thrown);
        }
    }

    @Override
    public int m() {
        return 2;
    }

    public boolean onActionItemClicked(j.a_2 mode, MenuItem item) {
        return ((ActionMode.Callback) host).onActionItemClicked(getActionModeWrapper(mode), new u_2((Context) username, (d0.a_2) item));
    }

    public boolean onCreateActionMode(j.a_2 mode, Menu menu) {
        ActionMode.Callback callback = (ActionMode.Callback) host;
        j.f_2 wrapper = getActionModeWrapper(mode);
        p.j_2 wrappedMenus = (p.j_2) this.client;
        Menu wrappedMenu = (Menu) wrappedMenus.getOrDefault(menu, null);
        // Each menu is wrapped once and the wrapper is cached for later callbacks.
        if (wrappedMenu == null) {
            wrappedMenu = new d0_2((Context) username, (k.n_2) menu);
            wrappedMenus.put(menu, wrappedMenu);
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu);
    }

    public String buildApiUrl(String action) {
        List pathSegments = z0.f_2.Z("player_api.php");
        f_2[] parameters = new f_2[3];
        String user = (String) this.username;
        parameters[0] = new f_2("username", user);
        String secret = (String) this.password;
        parameters[1] = new f_2("password", secret);
        parameters[2] = new f_2("action", action);
        // The LinkedHashMap keeps the order username, password, action in the query.
        Map query = new LinkedHashMap<>(u5.u_2.B(3));
        for (int index = 0; index < 3; index++) {
            f_2 parameter = parameters[index];
            query.put(parameter.f, parameter.g);
        }
        return buildUrl(pathSegments, query);
    }

    public String buildTimeshiftUrl(int streamId, int durationMinutes, long startMillis) {
        // The start time is formatted in the device's default time zone with US locale digits.
        String start = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(new Date(startMillis));
        return buildUrl(u5.j_2.s0(new String[]{"timeshift", (String) username, (String) password,
                String.valueOf(durationMinutes < 1 ? 1 : durationMinutes), start, streamId + ".ts"}), u5.r_2.f);
    }

    public String buildLiveTsUrl(int streamId) {
        return buildUrl(u5.j_2.s0(new String[]{"live", (String) username, (String) password, streamId + ".ts"}), u5.r_2.f);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw rethrow(t), so the compiler
        // treats the call as terminating.
        throw (T) thrown;
    }
}
