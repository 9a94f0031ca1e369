#!/usr/bin/env python3
"""Finds which files under src/pending can enter the build now: compiles src/main/java, stubs/,
the generated R and src/pending/java together (Kotlin with kotlinc, then Java with javac), drops
every file with an error of its own, and repeats until both compile clean. Prints the pending
files that are left (they compile with the build), and with --move moves them back with `git mv`.
Files of src/main/java that fail are reported, never moved.

  python3 build/integrate.py [--out DIR] [--move] [--log FILE]

--log writes, for each dropped file, the first error that dropped it (to see why a class stays out).
With each pending file that fails, the pending files that name its classes (by import, or by simple
name within its package) go too, so that a chain of failures takes a few compiler runs, not one a link.
"""
import argparse, collections, os, re, subprocess, sys
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from treecompile import TOP as top, classpath, java_errors, javac, kotlinc, sources

ap = argparse.ArgumentParser()
ap.add_argument('--out', default='/tmp/integrate')
ap.add_argument('--move', action='store_true')
ap.add_argument('--log')
a = ap.parse_args()
out = os.path.abspath(a.out)
os.makedirs(out, exist_ok=True)
cp, mvn_dir = classpath(out)
files, gen = sources(mvn_dir)
kt_out, java_out = os.path.join(out, 'kotlin-classes'), os.path.join(out, 'java-classes')
alive = set(files)
dropped_main = []

log = open(a.log, 'w') if a.log else None
COMMENTS = re.compile(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\\n])*"', re.S)


def dependents():
    """For each class file, the pending files that name it."""
    fq_file, by_pkg = {}, collections.defaultdict(dict)
    for f in files:
        for root in ('/src/main/java/', '/stubs/', '/src/pending/java/'):
            if root in f:
                fq = f.split(root, 1)[1].rsplit('.', 1)[0].replace('/', '.')
                fq_file[fq] = f
                by_pkg[fq.rpartition('.')[0]][fq.rpartition('.')[2]] = f
    users = collections.defaultdict(set)
    for f in files:
        if '/src/pending/java/' not in f:
            continue
        text = open(f, encoding='utf-8', errors='replace').read()
        pkg = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
        code = COMMENTS.sub(' ', text)
        words = set(re.findall(r'\b[A-Z]\w*', code))
        named = set()
        for m in re.finditer(r'^\s*import\s+(?:static\s+)?([\w.]+?)(\.\*)?\s*;?\s*$', text, re.M):
            name = m.group(1)
            if m.group(2):
                named |= {g for n, g in by_pkg.get(name, {}).items() if n in words}
                continue
            while name not in fq_file and '.' in name:
                name = name.rsplit('.', 1)[0]
            if name in fq_file:
                named.add(fq_file[name])
        if pkg:
            named |= {g for n, g in by_pkg.get(pkg.group(1), {}).items() if n in words}
        for g in named - {f}:
            users[g].add(f)
    return users


users = dependents()

def drop(bad, why, first=None):
    todo = [f for f in bad if '/src/pending/java/' in f]
    bad, first = set(bad), dict(first or {})
    while todo:
        f = todo.pop()
        for g in users.get(f, ()):
            if g in alive and g not in bad:
                bad.add(g)
                first[g] = 'names ' + os.path.relpath(f, top)
                todo.append(g)
    for f in bad:
        if log:
            log.write('%s %s: %s\n' % (why, os.path.relpath(f, top), first.get(f, '')))
        alive.discard(f)
        if '/src/main/java/' in f or '/stubs/' in f:
            dropped_main.append(f)
    print('%s: dropped %d, %d left' % (why, len(bad), len(alive)), flush=True)

while True:
    changed = False
    while True:
        alive = {f for f in alive if os.path.exists(f)}
        kt = sorted(f for f in alive if f.endswith('.kt'))
        java = sorted(f for f in alive if f.endswith('.java')) + gen
        if not kt:
            break
        subprocess.run(['rm', '-rf', kt_out])
        ok, output, errors = kotlinc(kt, java, cp, kt_out, os.path.join(out, 'kotlin-args.txt'))
        if ok:
            break
        if not errors:
            sys.exit('kotlinc failed without file errors:\n' + output[-3000:])
        first = {}
        for f, n, t in errors:
            first.setdefault(f, '%d: %s' % (n, t))
        drop(set(first), 'kotlin', first); changed = True
    alive = {f for f in alive if os.path.exists(f)}
    java = sorted(f for f in alive if f.endswith('.java')) + gen
    subprocess.run(['rm', '-rf', java_out])
    ok, stderr = javac(java, cp + ':' + kt_out, java_out, os.path.join(out, 'javac-args.txt'))
    first = {}
    for f, n, t in java_errors(stderr):
        first.setdefault(f, '%d: %s' % (n, t))
    bad = set(first)
    if not ok and not bad:
        sys.exit('javac failed without file errors:\n' + stderr[-3000:])
    if bad:
        drop(bad, 'java', first); changed = True
    if not changed:
        break
pend = sorted(f for f in alive if '/src/pending/java/' in f)
print('\n'.join('ready: ' + os.path.relpath(f, top) for f in pend))
for f in dropped_main:
    print('FAILS IN THE BUILD: ' + os.path.relpath(f, top))
print('%d pending files ready; %d files of the build fail' % (len(pend), len(dropped_main)))
if a.move and not dropped_main:
    for f in pend:
        dest = f.replace('/src/pending/java/', '/src/main/java/')
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        subprocess.run(['git', 'mv', f, dest], cwd=top, check=True)
