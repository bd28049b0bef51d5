# Build step: removes hidden framework methods from a copy of framework classes so that the app
# compiles as it does against the public SDK. android-all (Robolectric's platform jar) carries the
# hidden Context.getUser() returning UserHandle, which the public SDK lacks and the app's own
# getUser() would clash with. Only the compile class path sees the copies.
# Usage: python3 strip_hidden_api.py CLASS_FILE METHOD_NAME DESCRIPTOR
import struct
import sys


def strip(path, name, descriptor):
    data = open(path, 'rb').read()
    pos = 10
    count = struct.unpack_from('>H', data, 8)[0]
    utf8 = {}
    index = 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack_from('>H', data, pos + 1)[0]
            utf8[index] = data[pos + 3:pos + 3 + length].decode('utf-8', 'replace')
            pos += 3 + length
        elif tag in (5, 6):
            pos += 9
            index += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            pos += 5
        index += 1
    pos += 6
    interfaces = struct.unpack_from('>H', data, pos)[0]
    pos += 2 + 2 * interfaces

    def members(pos):
        found = []
        total = struct.unpack_from('>H', data, pos)[0]
        pos += 2
        for _ in range(total):
            start = pos
            member_name, member_descriptor, attributes = struct.unpack_from('>HHH', data, pos + 2)
            pos += 8
            for _ in range(attributes):
                pos += 6 + struct.unpack_from('>I', data, pos + 2)[0]
            found.append((start, pos, utf8[member_name], utf8[member_descriptor]))
        return found, pos

    _, pos = members(pos)
    methods_at = pos
    methods, _ = members(pos)
    kept = [m for m in methods if (m[2], m[3]) != (name, descriptor)]
    out = data[:methods_at] + struct.pack('>H', len(kept))
    out += b''.join(data[start:end] for start, end, _, _ in kept) + data[methods[-1][1]:]
    open(path, 'wb').write(out)


strip(sys.argv[1], sys.argv[2], sys.argv[3])
