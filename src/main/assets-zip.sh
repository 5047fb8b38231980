#!/bin/bash
# Run by the build in target/assets: each readable config of the bundle is shipped as the zip the app unpacks.
# config/<name> (readable JSON) -> assets/config/<name>.zip holding <name>; www/ -> assets/www/www.zip holding
# "www", itself a zip of the web files. The MD5 of each unpacked file is written into the config that lists it
# (webapp for the web bundle, main.upgrade for the configs), so the app finds its files current and downloads
# nothing. The readable files stay beside the zips with the same MD5s (the backend stand-in serves them).
set -e
python3 - <<'PY'
import hashlib, io, json, os, re, zipfile

def zip_bytes(entries):
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            z.writestr(zipfile.ZipInfo(name, (2020, 1, 1, 0, 0, 0)), data)
    return out.getvalue()

def set_md5(path, key, md5):
    text = open(path, encoding='utf-8').read()
    text, n = re.subn(r'("%s"\s*:\s*\{[^{}]*?"MD5"\s*:\s*")[^"]*(")' % re.escape(key), r'\g<1>%s\g<2>' % md5, text)
    assert n == 1, 'no entry %s in %s' % (key, path)
    open(path, 'w', encoding='utf-8').write(text)

def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)

md5 = lambda data: hashlib.md5(data).hexdigest()

if os.path.isdir('www'):
    files = []
    for root, dirs, names in os.walk('www'):
        dirs.sort()
        for name in sorted(names):
            path = os.path.join(root, name)
            files.append((os.path.relpath(path, 'www'), open(path, 'rb').read()))
    inner = zip_bytes(files)
    write('assets/www/www.zip', zip_bytes([('www', inner)]))
    set_md5('config/webapp', 'www', md5(inner))

main = json.load(open('config/main.upgrade', encoding='utf-8'))
for key, entry in main['config'].items():
    data = open(os.path.join('config', entry['fileName']), 'rb').read()
    set_md5('config/main.upgrade', key, md5(data))
    write(os.path.join(entry['bundleDirectory'], entry['fileName'] + '.zip'), zip_bytes([(entry['fileName'], data)]))
write('assets/config/main.upgrade.zip', zip_bytes([('main.upgrade', open('config/main.upgrade', 'rb').read())]))
PY
