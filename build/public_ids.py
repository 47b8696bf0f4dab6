"""Prints a values file that pins each resource the app's res defines to its id in the committed R.java."""
import os, re, sys

r_java, res = sys.argv[1], sys.argv[2]
defined = set()
for d in os.listdir(res):
    typ = d.split('-')[0]
    for f in os.listdir(os.path.join(res, d)):
        if typ == 'values':
            text = open(os.path.join(res, d, f), encoding='utf-8').read()
            for tag, type_attr, name in re.findall(r'<(\w[\w-]*)(?:\s+type="(\w+)")?\s+name="([^"]+)"', text):
                t = type_attr or {'declare-styleable': 'styleable', 'string-array': 'array'}.get(tag, tag)
                defined.add((t, name.replace('.', '_')))
        else:
            defined.add((typ, f.split('.')[0]))
print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
typ = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        typ = m.group(1)
        continue
    m = re.match(r'\s*public static int (\w+) = (\d+);', line)
    if m and typ != 'styleable' and (typ, m.group(1)) in defined:
        name = m.group(1) if typ != 'style' else m.group(1).replace('_', '.')
        print('  <public type="%s" name="%s" id="0x%08x"/>' % (typ, name, int(m.group(2))))
print('</resources>')
