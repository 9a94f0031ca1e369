#!/usr/bin/env python3
"""Checks files under src/pending against the rest of the tree, without touching the build.

Compiles src/main/java, stubs/, the generated R and every file under src/pending/java together
(the split pieces A.2.java ... left out unless --pieces), Kotlin first (kotlinc, with the Java
sources as its references), then Java (javac, with the Kotlin classes on its class path when
kotlinc got through). Prints the errors in the files under the given path prefixes (relative to
src/pending/java or src/main/java, e.g. `com/bn/nook/reader app/reader`), a count per file, and
the missing symbols most often named. With --no-kotlin, Java errors that name a class that is
declared in a Kotlin file are left out of the count.

  python3 build/check-pending.py [--out DIR] [--no-kotlin] [--pieces] [--all] PREFIX...
"""
import argparse, collections, os, re, sys
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from treecompile import TOP as top, classpath, java_errors, javac, kotlinc, sources

ap = argparse.ArgumentParser()
ap.add_argument('--out', default='/tmp/check-' + str(os.getpid()))
ap.add_argument('--no-kotlin', action='store_true')
ap.add_argument('--pieces', action='store_true')
ap.add_argument('--all', action='store_true', help='print every error line, not only the first 300')
ap.add_argument('prefixes', nargs='*')
a = ap.parse_args()
out = os.path.abspath(a.out)
os.makedirs(out, exist_ok=True)
cp, mvn_dir = classpath(out, reuse=True)
files, gen = sources(mvn_dir, a.pieces)
java = [f for f in files if f.endswith('.java')] + gen
kt = [f for f in files if f.endswith('.kt')]
errors = []   # (file, line, text)
kt_out = os.path.join(out, 'kotlin-classes')
kotlin_ok = False
if kt and not a.no_kotlin:
    kotlin_ok, output, errors = kotlinc(kt, java, cp, kt_out, os.path.join(out, 'kotlin-args.txt'))
    if not kotlin_ok and not errors:
        sys.stderr.write(output[-3000:])
kt_classes = set()
for f in kt:
    for m in re.finditer(r'^\s*(?:(?:public|internal|private|open|abstract|sealed|data|enum|inner|annotation|final)\s+)*(?:class|object|interface)\s+(\w+)', open(f, encoding='utf-8', errors='replace').read(), re.M):
        kt_classes.add(m.group(1))
jcp = cp + (':' + kt_out if kotlin_ok else '')
ok, stderr = javac(java, jcp, os.path.join(out, 'java-classes'), os.path.join(out, 'javac-args.txt'))
for f, n, text in java_errors(stderr):
    if not kotlin_ok:
        sym = re.search(r'symbol:\s+(?:class|variable) (\w+)', text)
        if sym and sym.group(1) in kt_classes:
            continue
    errors.append((f, n, text))

def rel(f):
    for root in ('src/pending/java/', 'src/main/java/', 'stubs/'):
        p = os.path.join(top, root)
        if f.startswith(p):
            return root, f[len(p):]
    return '', f
sel = [(f, n, t) for f, n, t in errors if not a.prefixes or any(rel(f)[1].startswith(p) for p in a.prefixes)]
per = collections.Counter(f for f, _, _ in sel)
syms = collections.Counter()
for f, n, t in sel:
    m = re.search(r'symbol:\s+(\w+ [\w.<>]+)', t) or re.search(r'package ([\w.]+) does not exist', t)
    if m:
        syms[m.group(1)] += 1
for f, n, t in (sel if a.all else sel[:300]):
    print('%s%s:%d: %s' % (rel(f)[0], rel(f)[1], n, t))
print('\n== errors per file ==')
for f, c in per.most_common():
    print('%5d %s%s' % ((c,) + rel(f)))
print('\n== missing symbols most named ==')
for s, c in syms.most_common(60):
    print('%5d %s' % (c, s))
print('\nkotlin compiled: %s; errors selected: %d in %d files; all errors: %d in %d files'
      % (kotlin_ok if kt and not a.no_kotlin else 'skipped', len(sel), len(per), len(errors), len(set(f for f, _, _ in errors))))
