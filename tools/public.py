#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives each resource of the app
the number the committed R.java names. Only resources that exist under src/main/res are listed.
Run from the project root after adding or removing a resource: python3 tools/public.py"""
import glob, os, re

res = 'src/main/res'
rjava = open('src/main/java/com/obdavex/alina/R.java').read()
entries = []
for kind, body in re.findall(r'static final class (\w+) \{(.*?)private \1\(\)', rjava, re.S):
    for name, number in re.findall(r'int (\w+) = (\d+);', body):
        entries.append((kind, name, int(number)))

values = ''.join(open(f).read() for f in glob.glob(res + '/values/*.xml') if not f.endswith(('public.xml', 'ids.xml')))
layouts = ''.join(open(f).read() for f in glob.glob(res + '/layout*/*.xml'))
files = {(os.path.basename(os.path.dirname(f)).split('-')[0], os.path.basename(f).split('.')[0])
         for f in glob.glob(res + '/*/*') if '/values' not in f}

def exists(kind, name):
    if kind in ('drawable', 'layout', 'mipmap', 'anim'):
        return (kind, name) in files
    if kind == 'id':
        return '@+id/' + name + '"' in layouts
    if kind == 'style':
        name = name.replace('_', '.')
    return re.search(r'<%s name="%s"' % (kind, re.escape(name)), values) is not None

kept = [(k, n, v) for k, n, v in entries if exists(k, n)]
with open(res + '/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/public.py from R.java: keeps its numbers. -->\n<resources>\n')
    for kind, name, number in kept:
        out.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name.replace('_', '.') if kind == 'style' else name, number))
    out.write('</resources>\n')
with open(res + '/values/ids.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name, number in kept:
        if kind == 'id':
            out.write('    <item type="id" name="%s" />\n' % name)
    out.write('</resources>\n')
missing = [(k, n) for k, n, v in entries if (k, n, v) not in kept]
print('pinned %d, not in res: %s' % (len(kept), ' '.join('%s/%s' % m for m in missing)))
