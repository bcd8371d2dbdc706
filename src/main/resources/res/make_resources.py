#!/usr/bin/env python3
"""Makes the game's data files and blank placeholder art in this folder.

The real art and sounds are missing: every image is one flat colour (or transparent), every sound
is silent. The data files hold the plainest content that lets each job run, in the layouts that
GameResources.loadResources (resource_<language>.bin), ScreenRenderer.loadSpriteTable (out.bin) and
CameraController.load (camera.cam) read. Run it from anywhere: python3 make_resources.py
It also prints the ball palettes and their PLTE CRCs, which LookupTables.ballPalettes/paletteCrcs hold.
"""
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))


def out(name, data):
    with open(os.path.join(HERE, name), "wb") as f:
        f.write(data)


# ---------------------------------------------------------------- images (indexed PNG, 8 bits)
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)


def png(width, height, palette, alpha=None):
    """Every pixel is palette entry 0; palette is a list of 0xRRGGBB. PLTE always sits at byte 37."""
    rgb = b"".join(struct.pack(">I", c)[1:] for c in palette)
    rows = b"".join(b"\0" + b"\0" * width for _ in range(height))
    body = chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 3, 0, 0, 0)) + chunk(b"PLTE", rgb)
    if alpha is not None:
        body += chunk(b"tRNS", bytes([alpha]))
    return b"\x89PNG\r\n\x1a\n" + body + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


BALL_COLOURS = [0x2040C0, 0xC02020, 0x20A040, 0xE0A000, 0x8020A0, 0x202020]
PALETTES = [[c, 0xFFFFFF] for c in BALL_COLOURS]


def images():
    flat = {  # name: (width, height, colour, transparent)
        "ABC.png": (16, 232, 0xFFFFFF, False),
        "sprites.png": (128, 128, 0xC0C0C0, False),
        "gameloft.png": (176, 220, 0x000000, False),
        "splash.png": (176, 220, 0x102060, False),
        "MENU_BG.png": (176, 220, 0x081838, False),
        "menuline.png": (176, 2, 0x6080C0, False),
        "fire_small.png": (88, 100, 0xFF8000, True),
        "reptut.png": (176, 220, 0x000000, False),
        "tvsplasha_3.png": (64, 32, 0x000000, True),
        "tvsplasha_4.png": (64, 32, 0x000000, True),
        "star_1.png": (16, 16, 0xFFFF00, True),
        "star_2.png": (16, 16, 0xFFFF00, True),
        "clubs.png": (32, 48, 0x808080, False),
        "ball_black.png": (64, 64, 0x000000, False),
        "lumines01.png": (64, 64, 0x404040, False),
        "shadow.png": (64, 64, 0x000000, True),
        "igp_new.png": (16, 8, 0xFF0000, False),
        "IGP1.png": (24, 24, 0x2080FF, False),   # the "more games" list icons (176x220 screens)
        "IGP2.png": (24, 24, 0x20C040, False),
        "IGP3.png": (24, 24, 0xFFC000, False),
        "orange.png": (24, 24, 0xFF8000, False),
    }
    for name in ["coing", "coinf", "coinr", "bg1", "bg2", "bg3", "bg1back", "bg2back", "bg3back",
                 "pinposer1", "pinposer2", "pinposer3"]:
        flat[name + ".png"] = (64, 64, 0x606060, False)
    for c in range(6):
        for k in range(3):
            flat["skin%d_%d.png" % (c, k)] = (64, 64, BALL_COLOURS[c], False)
        flat["icon%d.png" % c] = (16, 16, BALL_COLOURS[c], False)   # the bowler's icon beside the aim
    for name, (w, h, colour, clear) in flat.items():
        out(name, png(w, h, [colour], 0 if clear else None))
    # the palette-swapped ones: the same header layout, so PLTE is at the same offset
    for name in ["ball_1.png", "luminesall01.png", "luminesall02.png"]:
        out(name, png(64, 64, PALETTES[0]))


# ---------------------------------------------------------------- resource_en.bin (little-endian)
def s8(v):
    return struct.pack("<b", v)


def s16(v):
    return struct.pack("<h", v)


def s32(v):
    return struct.pack("<i", v)


def string(s):
    data = s.encode("latin-1")
    return s8(len(data)) + data


LANGUAGES = ["English", "Francais", "Deutsch", "Italiano", "Espanol", "Portugues"]
VENUES = ["City Lanes", "Beach Bowl", "Star Alley"]
CHARACTERS = ["Ace", "Bella", "Chuck", "Dolly", "Eddie", "Flo"]
BALLS = ["Blue Comet", "Red Fury", "Green Gem", "Gold Rush", "Purple Haze", "Black Hole"]

TEXTS = {
    # hint tickers (GameScreen.tickerText), shown while hints are on
    6: "LEFT/RIGHT: move   FIRE: aim   3: score sheet   *: view the pins",
    7: "The pins left standing   * or right soft key: back",
    8: "LEFT/RIGHT: move   FIRE: aim   *: view the pins",
    9: "FIRE when the arrow points where you want   right soft key: back",
    10: "FIRE when the gauge shows the power you want",
    11: "LEFT/RIGHT: hook the ball while it rolls",
    12: "Right soft key: watch the replay",
    13: "The computer is bowling",
    14: "The score sheet   5 or right soft key: back",
    15: "Replay   LEFT: rewind   FIRE: pause   RIGHT: forward   1-9, UP, DOWN: cameras",
    16: "Foul! Too much power: no pins count",
    17: "Lane item hit: a spare puzzle is unlocked!",
    18: "Lane item hit: the hook is locked",
    19: "Lane item hit: LEFT and RIGHT are swapped",
    20: "Press FIRE to go on",
    21: "That was the last round",
    22: "Arrows and 1, 2, 4, 6, 7, 8 move the camera",
    # tips of the last frames, and of a tie break (29, 28)
    23: "Three frames left!", 24: "Every pin counts now.",
    25: "Strikes score the most:", 26: "aim for the pocket.", 27: "Last frame!",
    28: "Knock down all pins", 29: "Good luck!",
    61: "Main menu", 62: "Quick game", 64: "Career", 65: "Full game", 66: "Training",
    67: "More games", 68: "Options", 69: "Help", 70: "About", 71: "Exit",
    73: "1 player", 74: "2 players", 75: "Vs CPU", 77: "1 player", 78: "Vs CPU", 79: "2 players",
    81: "New career", 82: "Continue", 84: "1 player", 85: "Vs CPU", 86: "2 players",
    88: "Spare puzzles", 89: "Free view",
    90: "Options", 91: "Music", 92: "Off", 93: "Low", 94: "Medium", 95: "High",
    96: "Vibration", 97: "Hints", 98: "Language",
    99: "Exit the game?", 100: "Your progress is kept.", 101: "Save the career?",
    102: "Save before quitting?", 103: "Quit this match", 104: "for the main menu?",
    105: "Overwrite the saved career?", 106: "Yes", 107: "No",
    108: "Pause", 109: "Resume", 110: "Options", 111: "Help", 112: "Save", 113: "Score card",
    114: "Main menu", 115: "Help", 116: "About", 117: "Choose bowler", 118: "Choose opponent",
    119: "Player 1's bowler", 120: "Player 2's bowler", 121: "Choose outfit", 122: "Choose ball",
    123: "Ball",
    124: "Puzzles", 126: "Venue", 127: "Enable sound?", 128: "Press any key", 129: "On",
    130: "Off", 131: "Bonus", 132: "Lock", 133: "Reverse",
    134: "A light ball", 135: "A fast ball", 136: "A steady ball", 137: "A heavy ball",
    138: "A hooking ball", 139: "A light, easy ball",
    151: "Locked", 152: "Hit the puzzle item on the lane in a game to unlock it",
    153: "GloftMB3D", 154: "A bowling game", 158: "Version",
    # help: three pages of 9, 10 and 11 lines, each headed by its title
    211: "How to bowl", 212: "LEFT/RIGHT: move", 213: "FIRE: start the aim",
    214: "FIRE: lock the aim", 215: "FIRE: set the power", 216: "LEFT/RIGHT while it",
    217: "rolls: hook the ball", 218: "Too much power: foul", 219: "Right soft key: back",
    220: "Rules", 221: "Knock down 10 pins.", 222: "Strike: all with the",
    223: "first ball, 10 + next 2", 224: "Spare: all with two",
    225: "balls, 10 + next ball", 226: "A strike or spare in",
    227: "the last frame earns", 228: "extra balls.", 229: "The best total wins.",
    230: "More keys", 231: "3: score sheet", 232: "5: hide it",
    233: "*: view the pins", 234: "Left soft key: pause",
    235: "After a roll, right", 236: "soft key: replay",
    237: "Your winnings unlock", 238: "balls, bowlers and", 239: "outfits by themselves.",
    240: "Hit lane items!",
    241: "Challenge", 242: "Round", 243: VENUES[0], 244: VENUES[1], 245: VENUES[2],
    # the card of the last career challenge won
    246: "Congratulations!", 247: "You have won", 248: "every challenge", 249: "of the career.",
    250: "You are the champion!",
    251: "You win!", 252: "You lose", 253: "Draw", 254: "Next challenge",
    261: "Full power: the aim runs fast", 262: "Too much power: foul!",
    266: "lb", 268: "Power", 269: "Control", 270: "Spin",
    271: "Yes", 272: "No", 273: "Back", 274: "OK",
    275: "Puzzle", 276: "Round", 278: "of 10", 279: "cleared", 280: "Place your bet",
    281: "LEFT/RIGHT: change it", 282: "FIRE: bowl", 283: "Bet from", 284: "to", 285: "Left",
    286: "Your bet", 287: "You win!", 289: "You lose",
    # the money tally after a game
    291: "Winnings", 292: "Score x 100", 293: "Spares x 1000", 294: "Strikes x 2000",
    295: "Total", 296: "Money",
    297: "Unlocked!", 298: "New bowler", 299: "New ball", 300: "New outfit",
    301: "Unlocked", 305: "Music", 306: "is on", 307: "Play", 308: "Menu", 309: "Pause",
    310: "Next", 311: "Skip", 312: "OK", 313: "Continue?", 314: "Win bonus",
    325: "Player 1", 326: "Player 2", 327: "Replay",
    329: "Reach", 330: "to unlock this ball", 331: "to unlock this bowler",
    332: "to unlock this outfit", 333: "Career saved",
    # the replay tip, around its picture
    335: "Replay", 336: "1-9: cameras", 337: "UP/DOWN: next camera", 338: "Rewind",
    339: "Forward", 340: "FIRE: pause", 341: "Left soft key: go on",
}
for i, name in enumerate(LANGUAGES):
    TEXTS[i] = name
for i, name in enumerate(BALLS):
    TEXTS[315 + i] = name
# sounds: texts 30..56 are "/res/<name>"; the game appends .mid (30..42) or .wav (43..56)
for slot in range(27):
    TEXTS[30 + slot] = "/res/sound%d" % (30 + slot)
# challenge dialogue: 6 sets x 5 challenges x (win, lose, intro) lines from 400 on
DIALOGUE = 400
for c in range(6):
    for k in range(5):
        base = DIALOGUE + (c * 5 + k) * 3
        TEXTS[base] = "Well played!"
        TEXTS[base + 1] = "Better luck next time."
        TEXTS[base + 2] = "Challenge %d: show me what you can do." % (k + 1)
TEXT_COUNT = 537
# 501..536: the "more games" screens (MenuScreen2). The keys are the descriptor properties that
# hold each entry's link, or DEL to hide it.
IGP_KEYS = {504: "IGP-LIST-0", 505: "IGP-LIST-1", 506: "IGP-LIST-2", 511: "IGP-SUPPORT",
            515: "IGP-UPDATE", 516: "IGP-PROMO", 522: "IGP-CUSTOM-0", 523: "IGP-CUSTOM-1",
            524: "IGP-CUSTOM-2", 525: "IGP-CUSTOM-3", 531: "IGP-COMMUNITY-0", 532: "IGP-COMMUNITY-1",
            533: "IGP-COMMUNITY-2", 534: "IGP-COMMUNITY-3"}
IGP_CAPTIONS = {501: "New games", 502: "Top games", 503: "Classics", 507: "FIRE: get it", 508: "Get it now",
                509: "Open the link?", 510: "Select", 512: "Update", 513: "This leaves the game",
                514: "Continue?", 517: "More games", 518: "Arcade", 519: "Puzzle", 520: "Sports",
                521: "Action", 526: "Friends", 527: "Forum", 528: "Scores", 529: "News", 530: "Blog",
                535: "Open the link?", 536: "The game will close."}
TEXTS.update(IGP_KEYS)
TEXTS.update(IGP_CAPTIONS)

# The other languages (LookupTables.languageSuffixes gives each file's suffix): the menus are translated,
# every other text stays English.
MENU_IDS = [61, 62, 64, 65, 66, 67, 68, 69, 70, 71, 81, 82, 84, 85, 86, 88, 89,
            90, 91, 92, 93, 94, 95, 96, 97, 98, 106, 107, 108, 109, 110, 111, 112, 113, 114, 127, 128]
TRANSLATIONS = {
    "_fr": ["Menu principal", "Partie rapide", "Carriere", "Partie complete", "Entrainement",
            "Plus de jeux", "Options", "Aide", "A propos", "Quitter", "Nouvelle carriere", "Continuer",
            "1 joueur", "Contre CPU", "2 joueurs", "Defis de quilles", "Vue libre",
            "Options", "Musique", "Non", "Faible", "Moyen", "Fort", "Vibration", "Conseils", "Langue",
            "Oui", "Non", "Pause", "Reprendre", "Options", "Aide", "Sauvegarder", "Carte de score",
            "Menu principal", "Activer le son ?", "Appuyez sur une touche"],
    "_de": ["Hauptmenue", "Schnelles Spiel", "Karriere", "Ganzes Spiel", "Training",
            "Mehr Spiele", "Optionen", "Hilfe", "Info", "Beenden", "Neue Karriere", "Fortsetzen",
            "1 Spieler", "Gegen CPU", "2 Spieler", "Kegel-Aufgaben", "Freie Ansicht",
            "Optionen", "Musik", "Aus", "Leise", "Mittel", "Laut", "Vibration", "Tipps", "Sprache",
            "Ja", "Nein", "Pause", "Weiter", "Optionen", "Hilfe", "Speichern", "Punktekarte",
            "Hauptmenue", "Ton einschalten?", "Taste druecken"],
    "_it": ["Menu principale", "Partita veloce", "Carriera", "Partita completa", "Allenamento",
            "Altri giochi", "Opzioni", "Aiuto", "Info", "Esci", "Nuova carriera", "Continua",
            "1 giocatore", "Contro CPU", "2 giocatori", "Sfide dei birilli", "Vista libera",
            "Opzioni", "Musica", "No", "Bassa", "Media", "Alta", "Vibrazione", "Consigli", "Lingua",
            "Si", "No", "Pausa", "Riprendi", "Opzioni", "Aiuto", "Salva", "Segnapunti",
            "Menu principale", "Attivare il suono?", "Premi un tasto"],
    "_es": ["Menu principal", "Partida rapida", "Carrera", "Partida completa", "Entrenamiento",
            "Mas juegos", "Opciones", "Ayuda", "Acerca de", "Salir", "Nueva carrera", "Continuar",
            "1 jugador", "Contra CPU", "2 jugadores", "Retos de bolos", "Vista libre",
            "Opciones", "Musica", "No", "Baja", "Media", "Alta", "Vibracion", "Consejos", "Idioma",
            "Si", "No", "Pausa", "Seguir", "Opciones", "Ayuda", "Guardar", "Tarjeta",
            "Menu principal", "Activar el sonido?", "Pulsa una tecla"],
    "_pt": ["Menu principal", "Jogo rapido", "Carreira", "Jogo completo", "Treino",
            "Mais jogos", "Opcoes", "Ajuda", "Sobre", "Sair", "Nova carreira", "Continuar",
            "1 jogador", "Contra CPU", "2 jogadores", "Desafios de pinos", "Vista livre",
            "Opcoes", "Musica", "Nao", "Baixa", "Media", "Alta", "Vibracao", "Dicas", "Idioma",
            "Sim", "Nao", "Pausa", "Voltar", "Opcoes", "Ajuda", "Gravar", "Cartao",
            "Menu principal", "Ativar o som?", "Prima uma tecla"],
}


def text_table(language="_en"):
    texts = dict(TEXTS)
    texts.update(zip(MENU_IDS, TRANSLATIONS.get(language, [])))
    return [texts.get(i, "") for i in range(TEXT_COUNT)]


def resource_bin(language):
    texts = text_table(language)
    b = s16(len(texts)) + b"".join(string(t) for t in texts)                      # A
    paths = ["char%d.m3g" % c for c in range(6)] + ["ball.m3g"] * 8
    b += s16(len(paths)) + b"".join(string(p) for p in paths)                      # B
    b += s16(29) + b"".join(string("n%d" % i) for i in range(29))                  # C
    b += s16(6) + b"".join(s8(i % 5) + string(BALLS[i]) + string(BALLS[i]) for i in range(6))  # D
    b += s16(6)                                                                    # E
    for c in range(6):
        b += string(CHARACTERS[c]) + s16(40 + 10 * c) + s16(1 + c % 3) + s16(1 + (c + 1) % 3)
        b += s16(0) + s8(c % 5) + s8(c)
        b += s32(13) + b"".join(s32(k * 20) + s32(k * 20 + 15) + s32(1) + s32(5) for k in range(13))
        b += s32(3) + b"".join(string("skin%d_%d" % (c, k)) + s16(k) for k in range(3))
    b += s16(3) + b"".join(string(v) + string("") + s8(0) + s8(0) + s8(0) + s8(0) + s8(0) for v in VENUES)  # F
    leaves = [0x3FF ^ m for m in range(1, 31)]  # 30 practice leaves: a few pins down each
    b += s16(len(leaves)) + b"".join(s16(m) for m in leaves)                       # G
    b += s16(5) + b"".join(s16(f) + s16(0) * f for f in (3, 4, 5, 6, 10))          # H: frames, no cells
    b += s16(6)                                                                    # I
    for c in range(6):
        b += s16(0) + s16(5)
        for k in range(5):
            base = DIALOGUE + (c * 5 + k) * 3
            opponent = (c + k + 1) % 6
            b += s16(0) + s16(k % 3) + s16(opponent) + s16(3)   # venue, opponent, line count
            b += s16(c) + s16(base + 195) + s16(c) + s16(base + 1 + 195) + s16(opponent) + s16(base + 2 + 195)
    packed = b"".join(bytes([len(t)]) + t.encode("latin-1") for t in texts)
    b += s16(len(texts)) + s16(len(packed)) + packed                               # J
    return b


# ---------------------------------------------------------------- out.bin (big-endian)
def out_bin():
    b = struct.pack(">h", 0) + struct.pack(">h", 1) + b"\0" + string("sprites.png")
    sprites = 25
    b += struct.pack(">h", sprites)
    for _ in range(sprites):
        b += struct.pack(">hh", 0, 0) + bytes([255]) + bytes([0, 0, 6, 8]) * 255     # tile 0; cells
        b += struct.pack(">h", 255) + (bytes([0, 0, 1]) + struct.pack(">hhhh", 0, 0, 0, 0)) * 255
        b += struct.pack(">h", 16) + (bytes([0, 64]) + bytes([0, 0]) * 64) * 16
    return b


# ---------------------------------------------------------------- camera.cam (little-endian)
def camera_cam():
    """97 sections of one timed key: behind the ball, looking down the lane, z up.
    Sections 71 (close-up on a pin) and 76 (fly to the lane item and back) get their positions
    at run time, as absolute points (source 2, the origin); 76 ends on a held key (type 3),
    which is what the lane-item intro waits for."""
    behind_ball = [0, 10, 0, 0, 0, 0, -1, -1, 0, -300, 120, 0, 400, -60, 0, 512, 0, -300, 120, 0, 400, -60, 0, 512]
    absolute = [0, 15, 2, 0, 2, 0, -1, -1] + [0] * 6 + [0, 512] + [0] * 6 + [0, 512]
    held = [3, 1, 2, 0, 2, 0, -1, -1] + [0] * 6 + [0, 512] + [0] * 6 + [0, 512]
    sections = [[behind_ball]] * 97
    sections[71] = [absolute]
    sections[76] = [absolute, held]
    data = s32(len(sections))
    for keys in sections:
        data += s32(len(keys)) + b"".join(s32(v) for key in keys for v in key)
    return data


# ---------------------------------------------------------------- sounds (silent)
def midi():
    track = b"\x00\xff\x2f\x00"
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


def wav():
    return (b"RIFF" + struct.pack("<I", 36) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
            + b"data" + struct.pack("<I", 0))


def main():
    images()
    for language in ["_en"] + list(TRANSLATIONS):
        out("resource%s.bin" % language, resource_bin(language))
    out("out.bin", out_bin())
    out("camera.cam", camera_cam())
    for slot in range(27):
        out("sound%d%s" % (30 + slot, ".mid" if slot < 13 else ".wav"), midi() if slot < 13 else wav())
    for p in PALETTES:
        rgb = b"".join(struct.pack(">I", c)[1:] for c in p)
        crc = zlib.crc32(b"PLTE" + rgb) & 0xffffffff
        print("palette", ", ".join("0x%06X" % c for c in p), "crc", crc - (1 << 32) if crc >= 1 << 31 else crc)


if __name__ == "__main__":
    main()
