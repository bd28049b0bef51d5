# Stand-in for the app's web service: the server com.albetra.wsclient calls, kept in memory.
"""In-memory stand-in for the app's web service, seeded from seed.json beside it.

Run: python3 stubs/server/server.py [--port N]   (default 8080, binds 127.0.0.1)
Every call is a form POST answered with JSON holding status_code (0 done, 1 refused) and
status_message; seed images are served at /images/<name>, uploaded pictures at /uploads/<name>.
"""
import argparse
import email.parser
import email.policy
import hashlib
import json
import os
import random
import string
import tempfile
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
IMAGES = os.path.join(HERE, "images")
UPLOADS = tempfile.mkdtemp(prefix="stub-server-uploads-")
with open(os.path.join(HERE, "seed.json")) as f:
    SEED = json.load(f)

LOCK = threading.Lock()
USERS = {}  # id -> user record
PRIZES = {}  # id -> seed prize plus its state
# Calls the client sends without a hash field: get_countries has no fields, update_image is multipart.
NO_HASH = {"users/get_countries/", "users/update_image/"}
USER_FIELDS = ["first_name", "last_name", "email_id", "dob", "address", "city", "state", "country", "zip", "phone"]


class Refused(Exception):
    """A call refused with status 1 and this message."""


def seed_prizes():
    now = time.time()
    for p in SEED["prizes"]:
        PRIZES[p["id"]] = dict(p, status="N", current_level=0, players=[], rounds={},
            enroll_started=now, level_started=None)


# Helpers

def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def image_url(host, name):
    return "http://%s/images/%s" % (host, name)


def to_int(form, key):
    try:
        return int(form.get(key, ""))
    except ValueError:
        raise Refused("Invalid %s" % key)


def get_user(form):
    try:
        return USERS[int(form.get("user_id", ""))]
    except (ValueError, KeyError):
        raise Refused("Unknown user")


def get_prize(form):
    try:
        return PRIZES[int(form.get("prize_id", ""))]
    except (ValueError, KeyError):
        raise Refused("Unknown prize")


def credit(user, coins):
    user["coins"] += coins
    user["total_coins"] += coins


def new_invite_code():
    used = {u["invite_code"] for u in USERS.values()}
    while True:
        code = "".join(random.choice(string.ascii_uppercase) for _ in range(6))
        if code not in used:
            return code


def create_user(form, login_type, login_id):
    start = SEED["new_user"]
    user = {f: "" for f in USER_FIELDS}
    user.update(id=len(USERS) + 1, login_type=login_type, login_id=login_id,
        first_name=form.get("first_name", ""), last_name=form.get("last_name", ""),
        email_id=form.get("email_id", ""), image=form.get("image", ""), password="",
        coins=start["coins"], total_coins=start["coins"], time_left=start["time_left"],
        invited_by=None, can_share=start["can_share"], invite_code=new_invite_code(),
        notification_id="", tokens=set(), offers={}, orders=[])
    USERS[user["id"]] = user
    return user


def user_answer(user, host):
    """The user and data objects of users/register, login, email_login and get."""
    u = {k: user[k] for k in ["id", "login_type", "login_id"] + USER_FIELDS + ["coins", "total_coins", "time_left", "invited_by"]}
    u["image"] = user_image(user, host)
    data = SEED["data"]
    return {"user": u, "data": {"can_share": user["can_share"], "fb_share_coins": data["fb_share_coins"],
        "invite_coins_new_user": data["invite_coins_new_user"],
        "invite_coins_old_user": data["invite_coins_old_user"], "invite_code": user["invite_code"]}}


def user_image(user, host):
    # Uploaded pictures are kept as "/uploads/<name>" and made absolute for each request's host.
    image = user["image"]
    return "http://" + host + image if image.startswith("/") else image


# Prize and contest state

def enroll_ends(prize):
    return max(0, int(prize["enroll_seconds"] - (time.time() - prize["enroll_started"])))


def level_ends_in(prize):
    if prize["level_started"] is None:
        return 0
    return max(0, int(prize["level_seconds"] - (time.time() - prize["level_started"])))


def find_player(prize, user_id):
    for player in prize["players"]:
        if player["user_id"] == user_id:
            return player
    return None


def find_pair(prize, level, user_id):
    """The pair holding the user at that level and the user's contest in it, or (None, None)."""
    for pair in prize["rounds"].get(level, []):
        for contest in pair:
            if contest["user_id"] == user_id:
                return pair, contest
    return None, None


def player_status(prize, player):
    if player["status"]:
        return player["status"]
    if prize["status"] == "N":
        return "N"
    _, contest = find_pair(prize, prize["current_level"], player["user_id"])
    return "P" if contest and contest["status"] in ("N", "P") else "Y"


def start_level(prize, level, user_ids):
    """Pairs the users in order; the first half of the pairs is group A, the rest B."""
    pairs = []
    count = len(user_ids) // 2
    for i in range(count):
        group = "A" if i < max(1, count // 2) else "B"
        pairs.append([{"user_id": uid, "status": "N", "tiles": 0, "time": 0, "group_name": group}
            for uid in user_ids[2 * i:2 * i + 2]])
    prize["rounds"][level] = pairs
    prize["current_level"] = level
    prize["level_started"] = time.time()
    for uid in user_ids:
        find_player(prize, uid)["level"] = level


def decide_pair(prize, pair):
    """Fewer tiles wins, then less time; the loser's player status turns L."""
    a, b = pair
    a_wins = (a["tiles"], a["time"]) <= (b["tiles"], b["time"])
    winner, loser = (a, b) if a_wins else (b, a)
    winner["status"], loser["status"] = "W", "L"
    find_player(prize, loser["user_id"])["status"] = "L"


def finish_level(prize):
    """Once every pair of the current level is decided: closes the prize or starts the next level."""
    level = prize["current_level"]
    pairs = prize["rounds"][level]
    if any(c["status"] not in ("W", "L") for pair in pairs for c in pair):
        return
    winners = [c["user_id"] for pair in pairs for c in pair if c["status"] == "W"]
    if level == prize["levels"]:
        prize["status"] = "C"
        find_player(prize, winners[0])["status"] = "W"
    else:
        start_level(prize, level + 1, winners)


def contest_json(contest, host):
    user = USERS[contest["user_id"]]
    return {"first_name": user["first_name"], "last_name": user["last_name"], "image": user_image(user, host),
        "status": contest["status"], "tiles": contest["tiles"], "time": contest["time"],
        "group_name": contest["group_name"]}


# Users

def users_register(form, host):
    email_id = form.get("email_id", "")
    if any(u["email_id"].lower() == email_id.lower() for u in USERS.values()):
        raise Refused("This e-mail is already registered")
    user = create_user(form, "E", email_id)
    user["password"] = form.get("password", "")
    return user_answer(user, host)


def users_email_login(form, host):
    email_id = form.get("email_id", "").lower()
    for user in USERS.values():
        if user["login_type"] == "E" and user["email_id"].lower() == email_id \
                and user["password"] == form.get("password", ""):
            return user_answer(user, host)
    raise Refused("Wrong e-mail or password")


def users_login(form, host):
    login_type, login_id = form.get("login_type", ""), form.get("login_id", "")
    for user in USERS.values():
        if user["login_type"] == login_type and user["login_id"] == login_id:
            return user_answer(user, host)
    return user_answer(create_user(form, login_type, login_id), host)


def users_get(form, host):
    return user_answer(get_user(form), host)


def users_update(form, host):
    user = get_user(form)
    for field in ["first_name", "last_name", "dob", "address", "city", "state", "country", "zip", "phone"]:
        if field in form:
            user[field] = form[field]
    return {}


def users_update_country(form, host):
    get_user(form)["country"] = form.get("country", "")
    return {}


def users_update_image(form, host):
    user = get_user(form)
    upload = form.get("image")
    if not isinstance(upload, tuple):
        raise Refused("No image sent")
    filename, content = upload
    ext = os.path.splitext(filename)[1] or ".jpg"
    name = "%d_%d%s" % (user["id"], len(os.listdir(UPLOADS)) + 1, ext)
    with open(os.path.join(UPLOADS, name), "wb") as out:
        out.write(content)
    user["image"] = "/uploads/" + name
    return {"path": user_image(user, host)}


def users_gcm(form, host):
    get_user(form)["notification_id"] = form.get("notification_id", "")
    return {}


def users_get_countries(form, host):
    return {"countries": SEED["countries"]}


def users_invite(form, host):
    user = get_user(form)
    code = form.get("invite_code", "")
    owner = next((u for u in USERS.values() if u["invite_code"] == code), None)
    if owner is None:
        raise Refused("Unknown invitation code")
    if owner is user:
        raise Refused("You cannot use your own invitation code")
    if user["invited_by"] is not None:
        raise Refused("You have already used an invitation code")
    user["invited_by"] = owner["id"]
    credit(user, SEED["data"]["invite_coins_new_user"])
    credit(owner, SEED["data"]["invite_coins_old_user"])
    return {}


def users_fb_shared(form, host):
    user = get_user(form)
    if not user["can_share"]:
        raise Refused("You have already been paid for sharing")
    credit(user, SEED["data"]["fb_share_coins"])
    user["can_share"] = False
    return {}


def sdks_credit(form, host):
    user = get_user(form)
    token = form.get("token", "")
    if token in user["tokens"]:
        raise Refused("These coins have already been credited")
    coins = to_int(form, "coins")
    user["tokens"].add(token)
    credit(user, coins)
    return {}


# Coin game, offers and products

def games_get_coin_games(form, host):
    return {"time_left": get_user(form)["time_left"], "min_required": SEED["coin_game"]["min_required"]}


def games_play_coin_game(form, host):
    user = get_user(form)
    played = to_int(form, "time")
    if played > user["time_left"]:
        raise Refused("You do not have that much time left")
    user["time_left"] -= played
    coins = max(5, 100 - played)
    credit(user, coins)
    return {"coins": coins}


def offer_json(offer, host):
    return {"name": offer["name"], "image": image_url(host, offer["image"]), "package": offer["package"],
        "coins": offer["coins"]}


def find_offer(form):
    for offer in SEED["offers"]:
        if offer["package"] == form.get("package"):
            return offer
    raise Refused("Unknown offer")


def offers_get(form, host):
    marks = get_user(form)["offers"]
    return {"new_apps": [offer_json(o, host) for o in SEED["offers"] if o["package"] not in marks],
        "installing": [offer_json(o, host) for o in SEED["offers"] if marks.get(o["package"]) == "installing"]}


def offers_installing(form, host):
    user = get_user(form)
    user["offers"][find_offer(form)["package"]] = "installing"
    return {}


def offers_installed(form, host):
    user = get_user(form)
    offer = find_offer(form)
    if user["offers"].get(offer["package"]) != "installing":
        raise Refused("This offer is not being installed")
    user["offers"][offer["package"]] = "done"
    credit(user, offer["coins"])
    return {}


def offers_not_installed(form, host):
    user = get_user(form)
    offer = find_offer(form)
    if user["offers"].get(offer["package"]) == "installing":
        del user["offers"][offer["package"]]
    return {}


def products_get(form, host):
    get_user(form)
    return {"products": [{"id": p["id"], "image": image_url(host, p["image"]), "name": p["name"],
        "coins": p["coins"]} for p in SEED["products"]]}


def products_buy(form, host):
    user = get_user(form)
    product_id = to_int(form, "product_id")
    product = next((p for p in SEED["products"] if p["id"] == product_id), None)
    if product is None:
        raise Refused("Unknown product")
    if user["coins"] < product["coins"]:
        raise Refused("You do not have enough coins")
    user["coins"] -= product["coins"]
    user["orders"].append({"product_id": product_id, "time": time.time()})
    return {}


# Prizes and contests

def players_enroll(form, host):
    user = get_user(form)
    prize = get_prize(form)
    if find_player(prize, user["id"]):
        raise Refused("You have already joined this prize")
    if prize["status"] != "N" or len(prize["players"]) >= prize["slots"]:
        raise Refused("This prize is no longer open")
    if prize["enroll_type"] == "T" and enroll_ends(prize) <= 0:
        raise Refused("The enrolment has closed")
    if user["coins"] < prize["coins"]:
        raise Refused("You do not have enough coins")
    user["coins"] -= prize["coins"]
    prize["players"].append({"user_id": user["id"], "status": None, "level": 0})
    if len(prize["players"]) == prize["slots"]:
        prize["status"] = "P"
        start_level(prize, 1, [p["user_id"] for p in prize["players"]])
    return {}


def prizes_get_new(form, host):
    user = get_user(form)
    prizes = []
    for prize in PRIZES.values():
        if prize["status"] != "N":
            continue
        entry = {"id": prize["id"], "name": prize["name"], "slots": prize["slots"],
            "slots_filled": len(prize["players"]), "coins": prize["coins"],
            "image": image_url(host, prize["image"]), "price": prize["price"],
            "enroll_type": prize["enroll_type"], "joined": find_player(prize, user["id"]) is not None}
        if prize["enroll_type"] == "T":
            entry["enroll_ends"] = enroll_ends(prize)
        prizes.append(entry)
    return {"prizes": prizes}


def prizes_get(form, host, prize_id):
    user = get_user(form)
    prize = get_prize({"prize_id": prize_id})
    entry = {k: prize[k] for k in ["id", "name", "slots", "levels", "current_level", "coins", "price",
        "enroll_type", "product_details", "game_details", "status"]}
    entry.update(slots_filled=len(prize["players"]), image=image_url(host, prize["image"]))
    if prize["enroll_type"] == "T":
        entry["enroll_ends"] = enroll_ends(prize)
    player = find_player(prize, user["id"])
    if player:
        player = {"status": player_status(prize, player), "current_level": player["level"]}
    return {"prize": entry, "player": player}


def prizes_get_playing(form, host):
    user = get_user(form)
    prizes = []
    for prize in PRIZES.values():
        player = find_player(prize, user["id"])
        if prize["status"] != "P" or not player or player["status"]:
            continue
        pair, mine = find_pair(prize, prize["current_level"], user["id"])
        other = pair[1] if pair[0] is mine else pair[0]
        against = USERS[other["user_id"]]
        prizes.append({"id": prize["id"], "name": prize["name"], "image": image_url(host, prize["image"]),
            "price": prize["price"], "levels": prize["levels"], "current_level": prize["current_level"],
            "level_status": mine["status"], "level_ends_in": level_ends_in(prize),
            "against": {"first_name": against["first_name"], "last_name": against["last_name"],
                "image": user_image(against, host), "status": other["status"]}})
    return {"prizes": prizes}


def prizes_get_history(form, host):
    user = get_user(form)
    prizes = []
    for prize in PRIZES.values():
        player = find_player(prize, user["id"])
        if player and player["status"] in ("W", "L"):
            prizes.append({"id": prize["id"], "name": prize["name"], "image": image_url(host, prize["image"]),
                "price": prize["price"], "levels": prize["levels"], "levels_played": player["level"],
                "result": player["status"]})
    return {"prizes": prizes}


def games_get(form, host):
    user = get_user(form)
    prize = get_prize(form)
    level = to_int(form, "level")
    _, contest = find_pair(prize, level, user["id"])
    if not contest or contest["status"] != "N":
        raise Refused("This game is not open to you")
    game = prize["games"][level - 1]
    return {"game": {"image": image_url(host, game["image"]), "token": md5(game["answer"].upper())}}


def contests_play(form, host):
    user = get_user(form)
    _, contest = find_pair(get_prize(form), to_int(form, "level"), user["id"])
    if not contest or contest["status"] != "N":
        raise Refused("You have already played this contest")
    contest["status"] = "P"
    return {}


def contests_update(form, host):
    user = get_user(form)
    prize = get_prize(form)
    pair, contest = find_pair(prize, to_int(form, "level"), user["id"])
    if not contest or contest["status"] != "P":
        raise Refused("This contest is not being played")
    contest.update(tiles=to_int(form, "tiles"), time=to_int(form, "time"), status="Y")
    if all(c["status"] == "Y" for c in pair):
        decide_pair(prize, pair)
        finish_level(prize)
    return {}


def contests_get(form, host):
    prize = get_prize(form)
    level = to_int(form, "level")
    return {"contests": [contest_json(c, host) for pair in prize["rounds"].get(level, []) for c in pair]}


ROUTES = {
    "users/register/": users_register, "users/email_login/": users_email_login, "users/login/": users_login,
    "users/get/": users_get, "users/update/": users_update, "users/update_country/": users_update_country,
    "users/update_image/": users_update_image, "users/gcm/": users_gcm,
    "users/get_countries/": users_get_countries, "users/invite/": users_invite,
    "users/fb_shared/": users_fb_shared, "sdks/nativex/": sdks_credit, "sdks/get_jar/": sdks_credit,
    "games/get_coin_games/": games_get_coin_games, "games/play_coin_game/": games_play_coin_game,
    "offers/get/": offers_get, "offers/installing/": offers_installing, "offers/installed/": offers_installed,
    "offers/not_installed/": offers_not_installed, "products/get/": products_get, "products/buy/": products_buy,
    "players/enroll/": players_enroll, "prizes/get_new/": prizes_get_new,
    "prizes/get_playing/": prizes_get_playing, "prizes/get_history/": prizes_get_history,
    "games/get/": games_get, "contests/play/": contests_play, "contests/update/": contests_update,
    "contests/get/": contests_get,
}


# HTTP

def read_form(headers, body):
    """Form fields as a dict of strings; a multipart file field becomes (filename, bytes)."""
    ctype = headers.get("Content-Type", "")
    if ctype.startswith("multipart/form-data"):
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
        form = {}
        for part in message.iter_parts():
            name = part.get_param("name", header="content-disposition")
            content = part.get_payload(decode=True) or b""
            filename = part.get_filename()
            form[name] = (filename, content) if filename is not None else content.decode("utf-8")
        return form
    fields = urllib.parse.parse_qs(body.decode("utf-8"), keep_blank_values=True)
    return {k: v[0] for k, v in fields.items()}


class Handler(BaseHTTPRequestHandler):

    def host(self):
        return self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        for prefix, folder in (("/images/", IMAGES), ("/uploads/", UPLOADS)):
            if path.startswith(prefix):
                file = os.path.join(folder, os.path.basename(path))
                if os.path.isfile(file):
                    with open(file, "rb") as f:
                        ctype = "image/png" if file.endswith(".png") else "image/jpeg"
                        return self.send(200, f.read(), ctype)
        self.send(404, b"Not found", "text/plain")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        path = urllib.parse.urlparse(self.path).path.lstrip("/")
        handler, extra = ROUTES.get(path), ()
        if path.startswith("prizes/get/") and path != "prizes/get/":
            handler, extra = prizes_get, (path[len("prizes/get/"):].strip("/"),)
        if handler is None:
            return self.send(404, b'{"status_code": 1, "status_message": "Unknown call"}', "application/json")
        answer = {"status_code": 0, "status_message": "Done"}
        try:
            form = read_form(self.headers, body)
            if "hash" not in form and path not in NO_HASH:
                raise Refused("Missing hash")
            with LOCK:
                answer.update(handler(form, self.host(), *extra))
        except Refused as refusal:
            answer = {"status_code": 1, "status_message": str(refusal)}
        self.send(200, json.dumps(answer).encode("utf-8"), "application/json")

    def log_message(self, format, *args):
        # Quiet: the tests start this process and need not read its output.
        pass


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's web service.")
    parser.add_argument("--port", type=int, default=8080)
    port = parser.parse_args().port
    seed_prizes()
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Web service stand-in on http://127.0.0.1:%d/ (uploads in %s)" % (port, UPLOADS), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
