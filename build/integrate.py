#!/usr/bin/env python3
"""Finds which files under src/pending can enter the build now: compiles src/main/java, stubs/,
the generated R and src/pending/java together (Kotlin with kotlinc, then Java with javac), drops
every file with an error of its own, and repeats until both compile clean. Prints the pending
files that are left (they compile with the build), and with --move moves them back with `git mv`.
Files of src/main/java that fail are reported, never moved.

  python3 build/integrate.py [--out DIR] [--move]
"""
import argparse, os, subprocess, sys
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from treecompile import TOP as top, JAVA_ERROR, classpath, javac, kotlinc, sources

ap = argparse.ArgumentParser()
ap.add_argument('--out', default='/tmp/integrate')
ap.add_argument('--move', action='store_true')
a = ap.parse_args()
out = os.path.abspath(a.out)
os.makedirs(out, exist_ok=True)
cp, mvn_dir = classpath(out)
files, gen = sources(mvn_dir)
kt_out, java_out = os.path.join(out, 'kotlin-classes'), os.path.join(out, 'java-classes')
alive = set(files)
dropped_main = []

def drop(bad, why):
    for f in bad:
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
        drop({f for f, _, _ in errors}, 'kotlin'); changed = True
    alive = {f for f in alive if os.path.exists(f)}
    java = sorted(f for f in alive if f.endswith('.java')) + gen
    subprocess.run(['rm', '-rf', java_out])
    ok, stderr = javac(java, cp + ':' + kt_out, java_out, os.path.join(out, 'javac-args.txt'))
    bad = {m.group(1) for m in JAVA_ERROR.finditer(stderr)}
    if not ok and not bad:
        sys.exit('javac failed without file errors:\n' + stderr[-3000:])
    if bad:
        drop(bad, 'java'); changed = True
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
