/*
 * The back-end stand-in's paths: each computes its answer's data from the stand-in's state and the
 * request, shaped as the app's bean for that request reads it.
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stub.backend.Backend.Chan;
import stub.backend.Backend.Child;
import stub.backend.Backend.Clazz;
import stub.backend.Backend.Device;
import stub.backend.Backend.Fail;
import stub.backend.Backend.Parent;
import stub.backend.Backend.Req;
import stub.backend.Backend.Route;
import stub.backend.Backend.Show;
import stub.backend.Backend.Teacher;

class Routes {

    private final Backend b;
    private final Map<String, String> secrets = new HashMap<>();

    private Routes(Backend backend) {
        b = backend;
    }

    static void register(Backend backend, Map<String, Route> routes) {
        Routes r = new Routes(backend);
        // sign-in and update
        routes.put("/access/login", r::teacherLogin);
        routes.put("/ypb/message/code/get", r::smsCode);
        routes.put("/ypb/message/code/check", r::parentLogin);
        routes.put("/ypb/user/info", r::userInfo);
        routes.put("/app/upgrade", r::upgrade);
        // the store, its classes and cameras
        routes.put("/business/group/store/all", r::stores);
        routes.put("/role/user_permissions_functional_list", r::permissions);
        routes.put("/fastDevice/filter_store_list", r::storeStatus);
        routes.put("/ypb/class/list", r::classList);
        routes.put("/ypb/class/add", r::classAdd);
        routes.put("/ypb/class/edit", r::classEdit);
        routes.put("/ypb/class/del", r::classDelete);
        routes.put("/ypb/teacher/list", r::teacherList);
        routes.put("/ypb/device/list", r::deviceList);
        routes.put("/ypb/device/live", r::babyDevices);
        routes.put("/ypb/device_channel/status", r::channelStatus);
        routes.put("/ypb/device/status", r::channelStatus);
        routes.put("/device/media/screenshot", r::screenshots);
        // playing
        routes.put("/ypb/device/live_time", r::parentLiveTime);
        routes.put("/h/jhKlO/device/device_token", r::openDeviceToken);
        routes.put("/play/play_token", r::playToken);
        routes.put("/video/history", r::cloudHistory);
        // the album
        routes.put("/ypb/show/list", r::parentShows);
        routes.put("/ypb/class/show", r::classShows);
        routes.put("/ypb/class/with/show", r::classesWithShows);
        routes.put("/ypb/class/show/add", r::showAdd);
        routes.put("/ypb/class/show/del", r::showDelete);
        routes.put("/addevice/get/signedurl", r::signedUrl);
        routes.put("/addevice/get/tmpinfo", r::storageCredentials);
        // the parent's own
        routes.put("/ypb/parent/info", r::parentInfo);
        routes.put("/ypb/child/edit", r::childEdit);
        routes.put("/ypb/package/list", r::packages);
        routes.put("/ypb/package/pay", r::pay);
        routes.put("/ypb/secret", r::secret);
        routes.put("/ypb/parent/share", r::parentShare);
        routes.put("/ypb/teacher/share", r::secret);
        // statistics and viewing hours
        routes.put("/ypb/class/with/vip", r::vipStatistics);
        routes.put("/ypb/child/list", r::classStatistics);
        routes.put("/ypb/parent/list", r::parentStatistics);
        routes.put("/ypb/parent/remove", r::parentRemove);
        routes.put("/ypb/live/time", r::liveTime);
        routes.put("/ypb/live/time/set", r::liveTimeSet);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static List<String> split(String value) {
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    // ---- sign-in and update ----

    private Object teacherLogin(Req req) throws Exception {
        for (Teacher t : b.data.teachers) {
            if (t.user_name.equals(req.get("account")) && Backend.md5(t.password).equals(req.get("pwd"))) {
                return map("b_auto_id", b.data.store.get("b_auto_id"), "user_id", t.user_id, "username", t.user_name,
                        "realname", t.real_name, "business", b.data.store.get("store_name"), "domain", "kindergarten.example", "token", b.newToken("teacher:" + t.user_id));
            }
        }
        throw new Fail(Backend.WRONG_PASSWORD, "wrong user name or password");
    }

    private Object smsCode(Req req) {
        String mobile = req.get("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(Backend.BAD_PARAMS, "bad mobile");
        }
        String code = String.format("%06d", b.random.nextInt(1000000));
        b.codes.put(mobile, code);
        b.log("SMS code for " + mobile + ": " + code);
        return null;
    }

    /** Accepts the code once; a phone that the store does not know yet becomes a parent without a class. */
    private Object parentLogin(Req req) {
        String mobile = req.get("mobile");
        String code = b.codes.get(mobile);
        if (code == null || !code.equals(req.get("code"))) {
            throw new Fail(Backend.WRONG_CODE, "wrong code");
        }
        b.codes.remove(mobile);
        if (b.data.parents.stream().noneMatch(p -> p.mobile.equals(mobile))) {
            Child child = new Child();
            child.child_id = b.newId();
            child.child_name = "";
            child.class_id = "0";
            child.gender = 1;
            b.data.children.add(child);
            Parent parent = new Parent();
            parent.parent_id = b.newId();
            parent.mobile = mobile;
            parent.child_id = child.child_id;
            parent.relation = "";
            b.data.parents.add(parent);
        }
        return map("token", b.newToken("parent:" + mobile));
    }

    private Object userInfo(Req req) {
        Teacher t = b.teacher(req);
        return map("info", map("user_id", Integer.parseInt(t.user_id), "user_name", t.user_name, "real_name", t.real_name,
                "user_type", t.user_type, "class_id", t.class_id, "email", t.email, "class_name", b.className(t.class_id)));
    }

    /** Strategy "0" when the caller's build is the newest. */
    private Object upgrade(Req req) {
        Backend.Version v = b.data.version;
        int build = req.get("build").matches("\\d+") ? Integer.parseInt(req.get("build")) : 0;
        return map("version", v.version, "create_time", v.create_time, "info", v.info, "registered", true,
                "strategy", build >= v.build ? "0" : v.strategy, "link", Backend.FILES + v.apk);
    }

    // ---- the store, its classes and cameras ----

    private Object stores(Req req) {
        b.teacher(req);
        return map("current_count", 1, "items", List.of(map("store_id", b.data.store.get("store_id"),
                "store", b.data.store.get("store_name"), "sort", 1)));
    }

    private Object permissions(Req req) {
        return b.teacher(req).permissions;
    }

    private Object storeStatus(Req req) {
        b.user(req);
        int online = 0, offline = 0;
        for (Device d : b.data.devices) {
            for (Chan c : d.channels) {
                if (c.status == 1) {
                    online++;
                } else {
                    offline++;
                }
            }
        }
        return map("stores", List.of(map("store_id", b.data.store.get("store_id"), "online", online, "offline", offline)));
    }

    private Object classList(Req req) {
        b.teacher(req);
        List<Object> list = new ArrayList<>();
        for (Clazz c : b.data.classes) {
            List<Object> teachers = b.data.teachers.stream().filter(t -> t.class_id.equals(c.class_id))
                    .map(t -> map("teacher_id", t.user_id, "teacher_name", t.real_name)).collect(Collectors.toList());
            List<Object> devices = new ArrayList<>();
            for (Device d : b.data.devices) {
                for (Chan ch : d.channels) {
                    if (ch.class_id.equals(c.class_id)) {
                        devices.add(map("device_auto_id", d.device_auto_id, "device_channel_id", d.device_auto_id + ch.channel_id,
                                "channel_id", ch.channel_id, "device_id", d.device_id, "alias", ch.alias));
                    }
                }
            }
            list.add(map("class_id", c.class_id, "class_name", c.class_name, "teacher", teachers, "device", devices));
        }
        return map("list", list);
    }

    private Object classAdd(Req req) {
        b.teacher(req);
        Clazz c = new Clazz();
        c.class_id = b.newId();
        c.class_name = className(req);
        b.data.classes.add(c);
        assign(c.class_id, req);
        return null;
    }

    private Object classEdit(Req req) {
        b.teacher(req);
        Clazz c = existing(req.get("class_id"));
        c.class_name = className(req);
        assign(c.class_id, req);
        return null;
    }

    private Object classDelete(Req req) {
        b.teacher(req);
        Clazz c = existing(req.get("class_id"));
        b.data.classes.remove(c);
        release(c.class_id);
        b.data.children.stream().filter(ch -> ch.class_id.equals(c.class_id)).forEach(ch -> ch.class_id = "0");
        return null;
    }

    private String className(Req req) {
        if (req.get("class_name").trim().isEmpty()) {
            throw new Fail(Backend.BAD_PARAMS, "a class needs a name");
        }
        return req.get("class_name").trim();
    }

    private Clazz existing(String classId) {
        Clazz c = b.clazz(classId);
        if (c == null) {
            throw new Fail(Backend.NOT_FOUND, "no such class");
        }
        return c;
    }

    /** The class gets exactly the teachers and channels ("device_auto_id-channel_id") named. */
    private void assign(String classId, Req req) {
        release(classId);
        List<String> teacherIds = split(req.get("teacher_ids"));
        b.data.teachers.stream().filter(t -> teacherIds.contains(t.user_id)).forEach(t -> t.class_id = classId);
        List<String> channels = split(req.get("device_channel_ids"));
        for (Device d : b.data.devices) {
            for (Chan ch : d.channels) {
                if (channels.contains(d.device_auto_id + "-" + ch.channel_id)) {
                    ch.class_id = classId;
                }
            }
        }
    }

    private void release(String classId) {
        b.data.teachers.stream().filter(t -> t.class_id.equals(classId)).forEach(t -> t.class_id = "0");
        b.data.devices.forEach(d -> d.channels.stream().filter(ch -> ch.class_id.equals(classId)).forEach(ch -> ch.class_id = "0"));
    }

    private Object teacherList(Req req) {
        b.teacher(req);
        return b.data.teachers.stream().filter(t -> t.user_type == 2).map(t -> map("user_id", t.user_id, "user_name", t.user_name,
                "real_name", t.real_name, "email", t.email, "class_id", t.class_id, "class_name", b.className(t.class_id)))
                .collect(Collectors.toList());
    }

    private Map<String, Object> channel(Device d, Chan ch) {
        Map<String, Object> channel = map("device_auto_id", d.device_auto_id, "channel_id", ch.channel_id, "device_id", d.device_id,
                "device_type_id", d.device_type_id, "store_id", b.data.store.get("store_id"), "alias", ch.alias,
                "class_id", ch.class_id, "class_name", b.className(ch.class_id));
        channel.put("is_live_time", inLiveTime() >= 0 ? 1 : 0);
        channel.put("live_time", b.liveTimes());
        return channel;
    }

    private Object deviceList(Req req) {
        b.teacher(req);
        List<Object> channels = new ArrayList<>();
        b.data.devices.forEach(d -> d.channels.forEach(ch -> channels.add(channel(d, ch))));
        return List.of(map("store_id", b.data.store.get("store_id"), "channels", channels));
    }

    private Object babyDevices(Req req) {
        Parent p = b.parent(req);
        String classId = b.classOf(p);
        List<Object> channels = new ArrayList<>();
        b.data.devices.forEach(d -> d.channels.stream().filter(ch -> ch.class_id.equals(classId)).forEach(ch -> channels.add(channel(d, ch))));
        return map("class", map("class_id", classId, "class_name", b.className(classId)),
                "store", b.data.store, "list", channels);
    }

    /** sn: "device-channel" pairs joined by commas. */
    private Object channelStatus(Req req) {
        b.user(req);
        List<Object> list = new ArrayList<>();
        for (String sn : split(req.get("sn"))) {
            String[] parts = sn.split("-");
            for (Device d : b.data.devices) {
                for (Chan ch : d.channels) {
                    if (d.device_id.equals(parts[0]) && ch.channel_id.equals(parts[1])) {
                        list.add(map("sn", sn, "channel_status", ch.status));
                    }
                }
            }
        }
        return list;
    }

    /** devices: a JSON array of {device_sn, channel_id}. */
    private Object screenshots(Req req) {
        b.user(req);
        List<Object> items = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(req.get("devices")).getAsJsonArray()) {
            String sn = e.getAsJsonObject().get("device_sn").getAsString();
            String channelId = e.getAsJsonObject().get("channel_id").getAsString();
            for (Device d : b.data.devices) {
                for (Chan ch : d.channels) {
                    if (d.device_id.equals(sn) && ch.channel_id.equals(channelId) && ch.image != null) {
                        items.add(map("business_id", b.data.store.get("b_auto_id"), "device_id", d.device_auto_id, "device_sn", sn,
                                "channel_id", channelId, "store_id", b.data.store.get("store_id"), "url", Backend.FILES + ch.image));
                    }
                }
            }
        }
        return map("current_count", items.size(), "items", items);
    }

    // ---- playing ----

    /** Seconds left in the viewing slot that holds now, or -1 outside every slot; a slot takes in its end minute. */
    private long inLiveTime() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (Map<String, String> slot : b.liveTimes()) {
            int start = minutes(slot.get("start"));
            int end = minutes(slot.get("end"));
            if (minute >= start && minute <= end) {
                return (end + 1 - minute) * 60L - now.get(Calendar.SECOND);
            }
        }
        return -1;
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** The keys to the device platform go only to a paid parent inside the viewing hours. */
    private Object parentLiveTime(Req req) {
        Parent p = b.parent(req);
        boolean paid = b.isVip(p);
        long remaining = inLiveTime();
        Map<String, Object> live = map("paid_account", paid ? 1 : 0, "is_live_time", remaining >= 0 ? 1 : 0,
                "live_time_remaining", Math.max(remaining, 0));
        if (paid && remaining >= 0) {
            live.put("open_developer", b.data.open_developer);
        }
        return map("live", live);
    }

    /** Checks the signed header: Basic base64(appid:md5(secret + appid + path + query)). */
    private Object openDeviceToken(Req req) throws Exception {
        String appid = b.data.open_developer.get("appid");
        String text = b.data.open_developer.get("appsecert") + appid + req.path
                + "av=" + req.get("av") + "&channel_id=" + req.get("channel_id") + "&device_sn=" + req.get("device_sn");
        String expected = "Basic " + Backend.base64(appid + ":" + Backend.md5(text));
        if (!expected.equals(req.header("Authorization"))) {
            throw new Fail(701016, "signature does not match");
        }
        Device d = device(req.get("device_sn"), null);
        return map("live", map("channel_id", Integer.parseInt(req.get("channel_id")), "device_id", d.device_id,
                "device_token", b.newToken("device:" + d.device_id), "upload_rate", "", "rate", List.of()),
                "customer", b.data.store.get("b_auto_id"));
    }

    private Device device(String deviceId, String autoId) {
        return b.data.devices.stream().filter(d -> d.device_id.equals(deviceId) || d.device_auto_id.equals(autoId)).findFirst()
                .orElseThrow(() -> new Fail(100009, "no such device"));
    }

    private Object playToken(Req req) {
        b.teacher(req);
        Device d = device(null, req.get("device_auto_id"));
        int channel = Integer.parseInt(req.get("channel_id"));
        String token = b.newToken("device:" + d.device_id);
        return map("live", map("channel_id", channel, "device_id", d.device_id, "device_token", token, "upload_rate", "", "rate", List.of()),
                "playback", map("channel_id", channel, "device_auto_id", d.device_auto_id, "device_id", d.device_id,
                        "play_type", "1", "device_token", token), "customer", b.data.store.get("b_auto_id"));
    }

    /**
     * The channel's recordings in the signed window [start_time, end_time) of epoch seconds: an
     * entry a recorded span a day, its uploadinfo a hex bitmap whose bit i marks the 20 s from
     * start_utc + i * 20; only slots inside the window and over by now are recorded.
     */
    private Object cloudHistory(Req req) throws Exception {
        b.user(req);
        String signed = "channel_id=" + req.get("channel_id") + "&device_id=" + req.get("device_id")
                + "&end_time=" + req.get("end_time") + "&start_time=" + req.get("start_time");
        if (!Backend.md5(signed).equals(req.get("sign"))) {
            throw new Fail(701016, "signature does not match");
        }
        long from = Long.parseLong(req.get("start_time"));
        long until = Math.min(Long.parseLong(req.get("end_time")), new Date().getTime() / 1000);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from * 1000);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        List<Object> list = new ArrayList<>();
        for (; day.getTimeInMillis() / 1000 < until; day.add(Calendar.DAY_OF_MONTH, 1)) {
            long midnight = day.getTimeInMillis() / 1000;
            for (Map<String, String> span : b.data.recordings) {
                if (!span.get("device_id").equals(req.get("device_id")) || !span.get("channel_id").equals(req.get("channel_id"))) {
                    continue;
                }
                long start = midnight + minutes(span.get("start")) * 60L;
                long end = midnight + minutes(span.get("end")) * 60L;
                StringBuilder bits = new StringBuilder();
                for (long slot = start; slot < end; slot += 20) {
                    bits.append(slot >= from && slot + 20 <= until ? '1' : '0');
                }
                if (bits.indexOf("1") >= 0) {
                    list.add(map("start_utc", start, "end_utc", end, "uploadinfo", hex(bits)));
                }
            }
        }
        return list;
    }

    /** Bits, four to a hex digit, the last digit filled up with zeros. */
    private static String hex(StringBuilder bits) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bits.length(); i += 4) {
            String digit = (bits.substring(i, Math.min(i + 4, bits.length())) + "000").substring(0, 4);
            hex.append(Integer.toHexString(Integer.parseInt(digit, 2)));
        }
        return hex.toString();
    }

    // ---- the album ----

    /** The signed-in user's class: the child's for a parent, the own for a teacher. */
    private Object parentShows(Req req) {
        String classId = b.user(req).startsWith("teacher:") ? b.teacher(req).class_id : b.classOf(b.parent(req));
        return map("class", map("class_id", classId, "class_name", b.className(classId)), "list", page(classId, req));
    }

    private Object classShows(Req req) {
        b.teacher(req);
        return page(req.get("class_id"), req);
    }

    /** A page of the class's shows, newest first: page from 1, size from the data file unless sent. */
    private Object page(String classId, Req req) {
        List<Show> shows = b.data.shows.stream().filter(s -> s.class_id.equals(classId))
                .sorted((x, y) -> y.create_time.compareTo(x.create_time)).collect(Collectors.toList());
        int size = req.get("size").matches("\\d+") ? Integer.parseInt(req.get("size")) : b.data.page_size;
        int page = req.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(req.get("page"))) : 1;
        int last = Math.max(1, (shows.size() + size - 1) / size);
        int from = Math.min((page - 1) * size, shows.size());
        int to = Math.min(from + size, shows.size());
        List<Object> rows = new ArrayList<>();
        for (Show s : shows.subList(from, to)) {
            String url = Arrays.stream(s.url.split("\\|")).map(u -> u.startsWith("http") ? u : Backend.FILES + u)
                    .collect(Collectors.joining("|"));
            rows.add(map("id", s.id, "b_auto_id", Integer.parseInt(b.data.store.get("b_auto_id")), "title", s.title, "type", s.type,
                    "status", 1, "url", url, "store_id", Integer.parseInt(b.data.store.get("store_id")),
                    "class_id", Integer.parseInt(s.class_id), "create_user_id", s.create_user_id, "create_time", s.create_time,
                    "update_user_id", s.create_user_id, "update_time", s.create_time));
        }
        return map("current_page", String.valueOf(page), "last_page", String.valueOf(last), "per_page", String.valueOf(size),
                "total", String.valueOf(shows.size()), "from", String.valueOf(from + 1), "to", String.valueOf(to),
                "next_page_url", page < last ? "/ypb/class/show?page=" + (page + 1) : null, "data", rows);
    }

    private Object classesWithShows(Req req) {
        b.teacher(req);
        List<Object> list = new ArrayList<>();
        for (Clazz c : b.data.classes) {
            List<Show> shows = b.data.shows.stream().filter(s -> s.class_id.equals(c.class_id)).collect(Collectors.toList());
            String last = shows.stream().map(s -> s.create_time).max(String::compareTo).orElse("");
            list.add(map("class_id", c.class_id, "class_name", c.class_name, "total", String.valueOf(shows.size()), "last_time", last));
        }
        return list;
    }

    /** A show needs a title or media, and media: url holds the files' addresses joined by "|". */
    private Object showAdd(Req req) {
        Teacher t = b.teacher(req);
        if (req.get("url").isEmpty()) {
            throw new Fail(Backend.BAD_PARAMS, "a show needs media");
        }
        existing(req.get("class_id"));
        Show s = new Show();
        s.id = b.newId();
        s.class_id = req.get("class_id");
        s.title = req.get("title");
        s.type = Integer.parseInt(req.get("type"));
        s.url = req.get("url");
        s.create_user_id = Integer.parseInt(t.user_id);
        s.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        b.data.shows.add(s);
        return null;
    }

    private Object showDelete(Req req) {
        b.teacher(req);
        if (!b.data.shows.removeIf(s -> s.id.equals(req.get("id")))) {
            throw new Fail(Backend.NOT_FOUND, "no such show");
        }
        return null;
    }

    private Object signedUrl(Req req) throws Exception {
        String user = b.user(req);
        String url = req.get("video_url");
        return url + (url.contains("?") ? "&" : "?") + "sign=" + Backend.md5(url + user);
    }

    private Object storageCredentials(Req req) {
        b.teacher(req);
        return map("credentials", map("sessionToken", b.newToken("storage"), "tmpSecretId", "tmp-" + b.newId(),
                "tmpSecretKey", b.newToken("storage-key")), "expiredTime", new Date().getTime() / 1000 + 1800);
    }

    // ---- the parent's own ----

    private Object parentInfo(Req req) {
        Parent p = b.parent(req);
        Child c = b.child(p.child_id);
        String classId = b.classOf(p);
        return map("info", map("mobile", p.mobile, "is_vip", b.isVip(p) ? 1 : 0, "valid_time", b.validTime(p),
                "child", map("gender", c.gender, "child_name", c.child_name, "child_id", c.child_id, "relation", p.relation)),
                "class", map("class_id", classId, "class_name", b.className(classId)));
    }

    private Object childEdit(Req req) {
        Parent p = b.parent(req);
        if (!req.get("child_id").equals(p.child_id)) {
            throw new Fail(Backend.NOT_FOUND, "not this parent's child");
        }
        if (req.get("child_name").isEmpty()) {
            throw new Fail(Backend.BAD_PARAMS, "a child needs a name");
        }
        Child c = b.child(p.child_id);
        c.child_name = req.get("child_name");
        c.gender = Integer.parseInt(req.get("gender"));
        p.relation = req.get("relation");
        return null;
    }

    private Object packages(Req req) {
        b.parent(req);
        return map("list", b.data.packages);
    }

    /** Records an unpaid order and answers WeChat's pay request for it; nothing here pays it. */
    private Object pay(Req req) throws Exception {
        Parent p = b.parent(req);
        Map<String, String> pack = b.data.packages.stream().filter(x -> x.get("package_id").equals(req.get("package_id")))
                .findFirst().orElseThrow(() -> new Fail(Backend.NOT_FOUND, "no such package"));
        String orderId = "order" + b.newId();
        b.orders.add(map("order_id", orderId, "mobile", p.mobile, "package_id", pack.get("package_id"),
                "price", pack.get("package_price"), "paid", false));
        String nonce = b.newToken("nonce").substring(0, 16);
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        String appid = "wx0000000000000000";
        return map("appid", appid, "partnerid", "1900000001", "prepayid", orderId, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", timestamp, "sign", Backend.md5(appid + orderId + nonce + timestamp).toUpperCase());
    }

    /** The teacher's class invitation secret, made once per class. */
    private Object secret(Req req) throws Exception {
        Teacher t = b.teacher(req);
        return map("secret", secretOf(t.class_id));
    }

    private Object parentShare(Req req) throws Exception {
        return map("secret", secretOf(b.classOf(b.parent(req))));
    }

    private String secretOf(String classId) {
        return secrets.computeIfAbsent(classId, id -> b.newToken("secret:" + id).substring(0, 12));
    }

    // ---- statistics and viewing hours ----

    private List<Parent> parentsOfClass(String classId) {
        return b.data.parents.stream().filter(p -> b.classOf(p).equals(classId)).collect(Collectors.toList());
    }

    private static String percent(int part, int whole) {
        return whole == 0 ? "0%" : Math.round(part * 100.0 / whole) + "%";
    }

    private Object vipStatistics(Req req) {
        b.teacher(req);
        int vip = 0, all = 0;
        List<Object> list = new ArrayList<>();
        for (Clazz c : b.data.classes) {
            List<Parent> parents = parentsOfClass(c.class_id);
            int paid = (int) parents.stream().filter(b::isVip).count();
            vip += paid;
            all += parents.size();
            list.add(map("class_id", c.class_id, "class_name", c.class_name, "total", parents.size(), "vip_total", paid));
        }
        return map("count_vip", vip, "count_vip_percent", percent(vip, all), "count_not_vip", all - vip,
                "count_not_vip_percent", percent(all - vip, all), "list", list);
    }

    private Object classStatistics(Req req) {
        b.teacher(req);
        List<Object> list = new ArrayList<>();
        for (Child c : b.data.children) {
            if (c.class_id.equals(req.get("class_id"))) {
                List<Parent> parents = b.data.parents.stream().filter(p -> c.child_id.equals(p.child_id)).collect(Collectors.toList());
                list.add(map("child_id", c.child_id, "child_name", c.child_name, "total", parents.size(),
                        "vip_total", (int) parents.stream().filter(b::isVip).count()));
            }
        }
        return map("list", list);
    }

    private Object parentStatistics(Req req) {
        b.teacher(req);
        Child c = b.child(req.get("child_id"));
        List<Object> list = new ArrayList<>();
        for (Parent p : b.data.parents) {
            if (c != null && c.child_id.equals(p.child_id)) {
                list.add(map("parent_id", p.parent_id, "child_name", c.child_name, "relation", p.relation, "mobile", p.mobile,
                        "is_vip", b.isVip(p) ? 1 : 0, "valid_time", b.validTime(p)));
            }
        }
        return map("list", list);
    }

    /** Takes the parent out of the store; its sign-ins end with it. */
    private Object parentRemove(Req req) {
        b.teacher(req);
        Parent p = b.data.parents.stream().filter(x -> x.parent_id.equals(req.get("parent_id"))).findFirst()
                .orElseThrow(() -> new Fail(Backend.NOT_FOUND, "no such parent"));
        b.data.parents.remove(p);
        b.tokens.values().removeIf(user -> user.equals("parent:" + p.mobile));
        return null;
    }

    private Object liveTime(Req req) {
        b.teacher(req);
        return map("live_time", b.liveTimes());
    }

    private Object liveTimeSet(Req req) {
        b.teacher(req);
        List<Map<String, String>> slots = b.fromJson(req.get("live_time_json"), new TypeToken<List<Map<String, String>>>() {
        });
        for (Map<String, String> slot : slots) {
            if (minutes(slot.get("end")) <= minutes(slot.get("start"))) {
                throw new Fail(Backend.BAD_PARAMS, "a slot ends before it starts");
            }
        }
        b.data.live_time = slots;
        return null;
    }
}
